/*
 * Fetches the user's modules, sorts them by index, and sorts each module's courses with
 * NaturalOrderComparator. Each module that has courses becomes a Section holding its course count
 * and how many of its courses have status 4. refreshList shows a single section: the first one
 * that still has courses left, or the last one when all are done. A course opens in CourseActivity
 * only when the course before it in that list has status 4. Pull-to-refresh runs the fetch again,
 * and a 401 reply clears stored data and returns to login.
 */
package com.obmevan.hinolms;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.obmevan.hinolms.utilities.NaturalOrderComparator;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private final Gson gson = new Gson();
    private static final String TAG = "ProgressActivity";
    private TextView moduleName;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView moduleList;
    /**
     * Rebuilt on every fetch: emptied at the start of getModules, then filled in module order by
     * setSections.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Replaced by the response body, which can be null; setSections runs only when it is not.
     */
    private List<Module> modules = new ArrayList<>();
    private ServerHelper serverHelper;
    private ServerInterface serverInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        serverHelper = new ServerHelper(this);
        serverInterface = serverHelper.getServerInterface();

        moduleName = findViewById(R.id.progress_header_title);
        refreshLayout = findViewById(R.id.progress_body);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        moduleList = findViewById(R.id.progress_list);
        moduleList.setHasFixedSize(true);
        // Returning false stops the list from scrolling vertically by itself.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        moduleList.setLayoutManager(mLayoutManager);

        // The fetch is asynchronous, so the list has no adapter until the first reply or failure
        // reaches refreshList.
        getModules();

        ConstraintLayout headerLayout = findViewById(R.id.progress_header);
        ObjectAnimator headerAnimation = ObjectAnimator.ofFloat(headerLayout, "translationZ",16f);
        headerAnimation.setDuration(500);
        headerAnimation.setStartDelay(500);
        headerAnimation.start();

        ObjectAnimator listAnimation = ObjectAnimator.ofFloat(refreshLayout, "translationZ",12f);
        listAnimation.setDuration(500);
        listAnimation.setStartDelay(700);
        listAnimation.start();

        moduleList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the last value given to setEnabled. It starts false, so the first scroll event
            // that finds the list at its top still calls setEnabled(true). After that, setEnabled
            // is called only when the value changes.
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            // Pull-to-refresh is only enabled while the list sits at its top
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int top = 0;

                // With no rows, top stays 0 and refresh counts as allowed.
                if(moduleList != null && moduleList.getChildCount()!=0) {
                    top = moduleList.getChildAt(0).getTop();
                }

                // A first row scrolled to a top of -40 gives false, and any horizontal movement
                // (dx not 0) also disables refresh for that event.
                boolean enabled = dx == 0 && top >= 0;

                if (refreshLayout!=null && scrollEnabled != enabled) {
                    refreshLayout.setEnabled(enabled);
                    scrollEnabled = enabled;
                }

            }
        });

    }

    /**
     * Clearing first keeps a refresh from appending a second copy of every section. It also means
     * the failure paths below end up showing an empty list.
     */
    private void getModules() {
        sections.clear();

        String authorization = serverHelper.getAuthorization();
        Call<List<Module>> call = serverInterface.getModules(authorization);
        call.enqueue(new Callback<List<Module>>() {
            @Override
            public void onResponse(@NonNull Call<List<Module>> call,
                                   @NonNull Response<List<Module>> response) {
                if (response.isSuccessful()) {
                    modules = response.body();
                    if (modules != null) {
                        // Orders modules by getIndex. Ties keep their response order because
                        // Collections.sort is stable.
                        Collections.sort(modules, Comparator.comparingInt(Module::getIndex));
                        for (int i = 0; i < modules.size(); i++) {
                            // Sorts each course list in place, so the list later passed to Section
                            // is already ordered.
                            Collections.sort(modules.get(i).getCourses(), new NaturalOrderComparator());
                        }
                        setSections();
                    } else {
                        makeToast(serverHelper.getModulesFailure());
                        // refreshList still stops the spinner here and shows the empty view for
                        // the sections cleared above.
                        refreshList();
                    }
                } else {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // The stored credentials are no longer accepted, so the user is sent to
                        // login instead of seeing an error.
                        removeCredentials();
                    } else {
                        makeToast(response.code() + ": " + response.message());
                        refreshList();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Module>> call, @NonNull Throwable t) {
                makeToast(serverHelper.getModulesFailure());
                t.printStackTrace();
                refreshList();
            }
        });

    }

    /**
     * A module with three courses, two of them with status 4, becomes a section with count 3 and
     * passed 2. A module with no courses gets no section.
     */
    private void setSections() {
        for (Module module : modules) {
            List<Course> courses = module.getCourses();
            if (!courses.isEmpty()) {
                int passed = 0;
                for (Course course : courses) {
                    Stats stats = course.getStats();
                    if (stats != null && stats.getStatus() == 4) {
                        passed++;
                    }
                }
                sections.add(new Section(module, courses, courses.size(), passed));
            }
        }
        refreshList();
    }

    /**
     * Picks the first section whose passed is below count, falling back to the last section. With
     * sections at 3/3, 2/3 and 0/2 it shows the second one. With 3/3 and 2/2 it shows the last.
     * With no sections, the title falls back to progress_title and the list is empty.
     */
    private void refreshList() {
        Section section = null;
        if (!sections.isEmpty())
            section = sections.get(sections.size() - 1);
        for (Section thisSection : sections) {
            if (thisSection.getPassed() < thisSection.getCount()) {
                section = thisSection;
                break;
            }
        }
        moduleName.setText((section != null && section.getModule() != null) ?
                section.getModule().getName() : getString(R.string.progress_title));

        List<Course> courses = section != null ? section.getCourses() : new ArrayList<>();

        // A new adapter replaces the old one on every call, so the rows always match the chosen
        // section.
        CoursesListAdapter coursesListAdapter = new CoursesListAdapter(this, courses);
        moduleList.setAdapter(coursesListAdapter);
        refreshLayout.setRefreshing(false);

        View emptyView = findViewById(R.id.progress_empty);
        // The empty view appears whenever the chosen section has no courses, including when
        // nothing loaded.
        emptyView.setVisibility(courses.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        getModules();
    }

    private class CoursesListAdapter extends RecyclerView.Adapter<CoursesListAdapter.ClientViewHolder> {

        private final Context context;
        private final List<Course> courses;

        private CoursesListAdapter(Context context, List<Course> elements) {
            this.context = context;
            this.courses = elements;
        }

        /**
         * The view fields are filled in by onCreateViewHolder right after construction, not in
         * this constructor.
         */
        class ClientViewHolder extends RecyclerView.ViewHolder {

            private ConstraintLayout courseLayout;
            private TextView courseName, coursePercentage;
            private ProgressBar courseProgress;

            ClientViewHolder(View itemView) {
                super(itemView);
            }

        }

        @Override
        public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View courseView = LayoutInflater.from(context).inflate(R.layout.layout_progress_item,
                    viewGroup, false);

            ClientViewHolder courseViewHolder = new ClientViewHolder(courseView);
            courseViewHolder.courseLayout = courseView.findViewById(R.id.progress_item_layout);
            courseViewHolder.courseName = courseView.findViewById(R.id.progress_item_name);
            courseViewHolder.courseProgress = courseView.findViewById(R.id.progress_item_bar);
            courseViewHolder.coursePercentage = courseView.findViewById(R.id.progress_item_percent);

            return courseViewHolder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {
            Course course = courses.get(position);
            int progress = 0;
            Stats stats = course.getStats();
            if (stats != null) {
                String score = stats.getScore();
                float percentage;
                // The score text is parsed, multiplied by 100 and truncated. "0.756" gives 75.6,
                // which becomes 75 and is shown as "75 pts". A null or empty score, or missing
                // stats, gives 0. Non-numeric text makes parseFloat throw NumberFormatException.
                percentage = score != null && !score.equals("") ? Float.parseFloat(score) : 0;
                progress = (int) (percentage * 100);
            }
            holder.courseName.setText(course.getName());
            holder.courseProgress.setProgress(progress);
            holder.coursePercentage.setText(MessageFormat.format("{0} pts", progress));
            // The listener keeps the position from bind time. That stays correct because each
            // refresh builds a new adapter instead of changing this list.
            holder.courseLayout.setOnClickListener(view -> checkPreviousCourse(position));
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }

        /**
         * The first course always opens. Any other course opens only when the one just before it
         * has status 4; otherwise the previous_course message is shown. For example, tapping
         * position 2 checks position 1.
         */
        private void checkPreviousCourse(int position) {
            if (position > 0) {
                Stats stats = courses.get(position - 1).getStats();
                if (stats != null && stats.getStatus() == 4) {
                    showCourse(courses.get(position));
                } else {
                    makeToast(getString(R.string.previous_course));
                }
            } else {
                showCourse(courses.get(position));
            }
        }

        private void showCourse(Course course) {
            Intent intent = new Intent(getApplicationContext(), CourseActivity.class);
            // CourseActivity receives only the course ID, under "course_id".
            intent.putExtra("course_id", course.getCourseID());
            startActivity(intent);
        }
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears all stored data through a fresh PreferencesHelper and closes this task's activities.
     * It then starts LoginActivity in a new, cleared task so Back cannot reach screens that need
     * the old login.
     */
    private void removeCredentials() {
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);
        preferencesHelper.clearPreferences();

        finishAffinity();
        makeToast(getApplicationContext().getString(R.string.remove_credentials));
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
