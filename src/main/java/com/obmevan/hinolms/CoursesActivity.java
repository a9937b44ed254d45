/*
 * Shows the user's modules as a list of sections, each with a nested list of its courses and a
 * check mark for every passed course. getModules fetches the modules with the stored authorization
 * and sorts them by index. setSections turns each module that has courses into a Section with its
 * course count and passed count, and refreshList installs a new adapter over the shared sections
 * list. Pull-to-refresh runs the same path again, and a 401 response clears preferences and
 * returns to login. A course opens only when the course before it and the whole previous module
 * are passed, unless the user is staff.
 */
package com.obmevan.hinolms;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obmevan.hinolms.models.Course;
import com.obmevan.hinolms.models.Module;
import com.obmevan.hinolms.models.Section;
import com.obmevan.hinolms.models.Stats;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the refresh listener, so a pull gesture calls onRefresh, which reloads
 * through getModules.
 */
public class CoursesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "CoursesActivity";

    private SwipeRefreshLayout listLayout;
    private RecyclerView coursesListView;

    private final Gson gson = new Gson();
    /**
     * One list object, cleared and refilled in place and never reassigned, so every
     * SectionListAdapter and checkPreviousModule read the same current sections.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Replaced by each successful response body, so it holds whatever the latest load returned,
     * sorted by module index.
     */
    private List<Module> modules = new ArrayList<>();

    private ServerHelper serverHelper;
    private ServerInterface serverInterface;
    private PreferencesHelper prefHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courses);

        serverHelper = new ServerHelper(this);
        serverInterface = serverHelper.getServerInterface();
        prefHandler = new PreferencesHelper(this);

        listLayout = findViewById(R.id.courses_body);
        listLayout.setOnRefreshListener(this);
        listLayout.setColorSchemeResources(R.color.colorPrimary);

        coursesListView = findViewById(R.id.courses_list);
        coursesListView.setHasFixedSize(true);
        coursesListView.setLayoutManager(new LinearLayoutManager(this));

        // Runs after the recycler view is configured, because getModules reads its adapter and
        // refreshList later sets one.
        getModules();

        /***** Animations *****/
        ConstraintLayout header = this.findViewById(R.id.courses_header);

        // The header's elevation rises to 16 after 500 ms, and the list's rises to 12 after 700
        // ms, so the list lifts just after the header.
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(header, "translationZ", 16f);
        headerAnimator.setDuration(500);
        headerAnimator.setStartDelay(500);
        headerAnimator.start();

        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(listLayout, "translationZ", 12f);
        listAnimator.setDuration(500);
        listAnimator.setStartDelay(700);
        listAnimator.start();

        /***** Swipe Refresh Layout *****/
        coursesListView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top of the first attached child, or 0 when the list is empty or missing; a
                // negative value means that row is partly scrolled off the top.
                int topRowVerticalPosition =
                        (coursesListView == null || coursesListView.getChildCount() == 0) ? 0 : coursesListView.getChildAt(0).getTop();

                // Swipe-to-refresh is allowed only when there is no horizontal movement and the
                // first row is not scrolled above the top. For example, dx 0 with top 0 enables
                // it, and top -40 disables it.
                boolean newScrollEnabled = (dx == 0 && (topRowVerticalPosition >= 0));

                // scrollEnabled starts false, so a first call that also computes false leaves the
                // layout in its initial state, and later calls touch it only when the value flips.
                if (listLayout != null && scrollEnabled != newScrollEnabled) {
                    //noinspection ConstantConditions
                    listLayout.setEnabled(newScrollEnabled);
                    scrollEnabled = newScrollEnabled;
                }
            }
        });
    }

    private void getModules() {
        // Cleared before the request so repeated refreshes do not add duplicate sections; the old
        // adapter holds this same list, so it is told while the call is pending.
        sections.clear();
        if (coursesListView.getAdapter() != null) coursesListView.getAdapter().notifyDataSetChanged();

        // Sends the authorization from ServerHelper and handles the list asynchronously in the
        // callback below.
        Call<List<Module>> call = serverInterface.getModules(serverHelper.getAuthorization());
        call.enqueue(new Callback<List<Module>>() {
            @Override
            public void onResponse(@NonNull Call<List<Module>> call, @NonNull Response<List<Module>> response) {
                // A successful response with a body builds sections, and a 401 logs out without
                // rebuilding the list. Any other status shows the code and message and then
                // rebuilds the list from the cleared sections.
                if(response.isSuccessful()) {
                    modules = response.body();

                    if(modules != null) {
                        // Orders modules by index, for example 3, 1, 2 becomes 1, 2, 3, so the
                        // sections appear in that order.
                        Collections.sort(modules, Comparator.comparingInt(Module::getIndex));
                        setSections();
                    }
                    else {
                        makeToast(serverHelper.getModulesFailure());
                        refreshList();
                    }
                }
                else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                    removeCredentials();
                else {
                    makeToast(response.code() + ": " + response.message());
                    refreshList();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Module>> call, @NonNull Throwable t) {
                makeToast(serverHelper.getModulesFailure());
                t.printStackTrace();

                // Rebuilds the list from the now empty sections so the refresh spinner stops and
                // the empty view shows, as the null-body and non-2xx paths do.
                refreshList();
            }
        });
    }

    private void setSections() {
        // Cleared again here, so two overlapping loads do not both add their sections.
        sections.clear();
        // Modules with an empty course list are skipped, so sections can have fewer entries than
        // modules.
        for(Module module : modules) {
            List<Course> courses = module.getCourses();
            // Sorts each module's courses by index before handing them to the Section, so list
            // positions follow course index and position - 1 in checkPreviousCourse is the
            // preceding course.
            Collections.sort(courses, Comparator.comparingInt(Course::getIndex));
            if (!courses.isEmpty()) {
                int passed = 0;
                for(Course course : courses) {
                    Stats stats = course.getStats();
                    // A course counts as passed when its stats exist and its status is 4. For
                    // example, statuses 4, 2 and 4 give Section(module, courses, 3, 2).
                    if (stats != null && stats.getStatus() == 4) {
                        passed++;
                    }
                }
                sections.add(new Section(module, courses, courses.size(), passed));
            }
        }
        refreshList();
    }

    private void refreshList() {
        // Builds a new adapter over the same sections list on every call, stops the pull spinner,
        // and shows the empty view only when no section was built.
        SectionListAdapter sectionAdapter = new SectionListAdapter(this, sections);
        coursesListView.setAdapter(sectionAdapter);

        listLayout.setRefreshing(false);
        findViewById(R.id.courses_empty).setVisibility(sections.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        getModules();
    }

    /********** Sections Adapter **********/
    private class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.SectionViewHolder> {
        private final Context context;
        /**
         * The same list object as the activity's sections field, so it reflects every clear and
         * refill.
         */
        private final List<Section> sections;

        private SectionListAdapter(Context context, List<Section> sections) {
            this.context = context;
            this.sections = sections;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_category_item, viewGroup, false);

            SectionViewHolder sectionViewHolder = new SectionViewHolder(v);
            sectionViewHolder.name = v.findViewById(R.id.category_item_name);
            sectionViewHolder.coursesList= v.findViewById(R.id.category_item_list);

            return sectionViewHolder;
        }

        @Override
        public void onBindViewHolder(SectionViewHolder sectionViewHolder, final int i) {
            sectionViewHolder.name.setText(sections.get(i).getModule().getName());

            // Each bind creates a new nested adapter and layout manager for this row's section, so
            // a recycled row never shows the courses of its previous section.
            CoursesListAdapter coursesAdapter = new CoursesListAdapter(getApplicationContext(), sections.get(i));
            sectionViewHolder.coursesList.setHasFixedSize(true);
            sectionViewHolder.coursesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            sectionViewHolder.coursesList.setAdapter(coursesAdapter);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private RecyclerView coursesList;

            SectionViewHolder(View view) {
                super(view);
            }
        }
    }

    /********** Courses Adapter **********/
    private class CoursesListAdapter extends RecyclerView.Adapter<CoursesListAdapter.ClientViewHolder> {
        private final Context context;
        private final Section section;
        private final List<Course> courses;

        private CoursesListAdapter(Context context, Section section) {
            this.context = context;
            this.section = section;
            // Positions in this list are the order sorted in setSections, and the click checks
            // rely on that order.
            this.courses = section.getCourses();
        }

        @Override
        public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_courses_item, viewGroup, false);

            ClientViewHolder clientViewHolder = new ClientViewHolder(v);
            clientViewHolder.courseLayout = v.findViewById(R.id.course_item_layout);
            clientViewHolder.courseName = v.findViewById(R.id.course_item_name);
            clientViewHolder.checkBox= v.findViewById(R.id.course_item_checkbox);

            return clientViewHolder;
        }

        @Override
        public void onBindViewHolder(ClientViewHolder clientViewHolder, final int i) {
            Course course = courses.get(i);
            Stats stats = course.getStats();
            // Uses the same status-4 rule as setSections, so the check marks agree with the
            // section's passed count.
            final boolean passed = stats != null && stats.getStatus() == 4;
            clientViewHolder.courseName.setText(course.getName());
            clientViewHolder.checkBox.setChecked(passed);

            // The bound position i is captured, and a tap goes through the gates
            // checkPreviousModule, then checkPreviousCourse, then showCourse.
            clientViewHolder.courseLayout.setOnClickListener(v -> checkPreviousModule(i));
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }

        /********** Courses Adapter Methods **********/
        private void checkPreviousModule(int position) {
            // Index of the module this adapter's section belongs to, compared against other
            // sections' module indexes.
            int currentIndex = section.getModule().getIndex();

            // Staff users skip the module check, and checkPreviousCourse lets them through as
            // well.
            if(prefHandler.getUser().isStaff())
                checkPreviousCourse(position);
            else {
                // A module with index 1 or lower has no predecessor to check, so only the course
                // order applies.
                if(currentIndex > 1) {
                    Section previousSection = null;
                    // The loop variable hides the adapter's own section field inside the loop, and
                    // the search stops at the first section whose module index is one lower.
                    for(Section section : sections) {
                        if(section.getModule().getIndex() == currentIndex - 1) {
                            previousSection = section;
                            break;
                        }
                    }

                    // The previous module counts as complete when its passed count reaches its
                    // course count: 3 of 3 lets the tap through, while 2 of 3 shows a toast. If no
                    // section has that index, for instance because that module had no courses, the
                    // tap is also refused.
                    if(previousSection != null && previousSection.getPassed() >= previousSection.getCount()) checkPreviousCourse(position);
                    else makeToast(getString(R.string.previous_module));
                } else checkPreviousCourse(position);
            }
        }

        private void checkPreviousCourse(int position) {
            // The first course of a section always opens. Any later course opens only if the
            // course just before it has status 4; for example, position 2 needs the course at
            // position 1 passed.
            if(prefHandler.getUser().isStaff()) showCourse(courses.get(position));
            else if(position > 0) {
                Stats stats = courses.get(position - 1).getStats();
                if(stats != null && stats.getStatus() == 4) showCourse(courses.get(position));
                else makeToast(getString(R.string.previous_course));
            } else showCourse(courses.get(position));
        }

        private void showCourse(Course course) {
            Intent intent = new Intent(getApplicationContext(), CourseActivity.class);
            // CourseActivity receives only the course id, under the "course_id" extra.
            intent.putExtra("course_id", course.getCourseID());
            startActivity(intent);
        }

        /********** Courses Adapter Classes **********/
        private class ClientViewHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout courseLayout;
            private TextView courseName;
            private CheckBox checkBox;

            ClientViewHolder(View view) {
                super(view);
            }
        }
    }

    /********** Utilities **********/
    private void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears all stored preferences, then finishes this activity and every activity below it in
     * the task.
     */
    private void removeCredentials() {
        new PreferencesHelper(this).clearPreferences();

        this.finishAffinity();
        makeToast(getApplicationContext().getString(R.string.remove_credentials));

        Intent intent = new Intent(this, LoginActivity.class);
        // These flags start login in a fresh task, so pressing back cannot return to screens that
        // needed the cleared credentials.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
