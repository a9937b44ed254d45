/*
 * Lists the server's resources in two sections, videos then PDF documents, inside a
 * pull-to-refresh list, and opens a chosen item through a signed URL. onCreate wires the views and
 * starts getResourcesList, which empties the shared categories list, fetches all resources, groups
 * them by type in CATEGORY_TYPES order, sorts each group with NaturalOrderComparator and calls
 * refreshList to install a fresh outer adapter. Each outer row holds a nested ResourceListAdapter
 * whose click calls getSignedResource, which sends a video URL to VideoActivity and a PDF URL to
 * an external viewer. An unauthorized reply from either request clears stored preferences and
 * returns to LoginActivity in a new task.
 */
package com.obmevan.hinolms;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmevan.hinolms.models.Resource;
import com.obmevan.hinolms.models.ResourceSignature;
import com.obmevan.hinolms.models.Type;
import com.obmevan.hinolms.utilities.NaturalOrderComparator;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourcesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private RecyclerView resourcesListView;
    private SwipeRefreshLayout listLayout;
    private ServerHelper serverHelper;
    private ServerInterface serverInterface;

    /**
     * Array order sets section order, and index 1 is the PDF type used by onBindViewHolder and by
     * the viewer intent, so reordering changes which section counts as documents.
     */
    private final String[] CATEGORY_TYPES = {"video/mp4", "application/pdf"};
    /**
     * Passed by reference to every TypeListAdapter that refreshList builds, so clearing or adding
     * here changes what the attached adapter reports.
     */
    private final List<Type> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);

        serverHelper = new ServerHelper(this);
        serverInterface = serverHelper.getServerInterface();

        listLayout = findViewById(R.id.resources_body);
        listLayout.setOnRefreshListener(this);
        listLayout.setColorSchemeResources(R.color.colorPrimary);

        resourcesListView = findViewById(R.id.resources_list);
        resourcesListView.setHasFixedSize(true);
        resourcesListView.setLayoutManager(new LinearLayoutManager(this));

        // The load runs asynchronously, so the list is filled by the callback after onCreate has
        // returned.
        getResourcesList();

        // The header rises to elevation 16 after 500 ms and the list to 12 after 700 ms, so the
        // list starts lifting 200 ms after the header.
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(findViewById(R.id.resources_header), "translationZ", 16f);
        headerAnimator.setDuration(500);
        headerAnimator.setStartDelay(500);
        headerAnimator.start();

        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(listLayout, "translationZ", 12f);
        listAnimator.setDuration(500);
        listAnimator.setStartDelay(700);
        listAnimator.start();

        // Pull-to-refresh is allowed only while the first attached child's top is not above the
        // list top and the scroll had no horizontal part; an empty list counts as top 0, so
        // refresh stays allowed.
        resourcesListView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Remembers the last value passed to setEnabled so it is only called on a change;
            // starting false means the first top-of-list scroll event makes the call.
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // Example: after scrolling down part of a row, the first child's top is about -40,
                // enableScroll becomes false and pulling is disabled until the row is back at 0.
                int topRowVerticalPosition = (resourcesListView == null || resourcesListView.getChildCount() == 0) ? 0 : resourcesListView.getChildAt(0).getTop();
                boolean enableScroll = dx == 0 && topRowVerticalPosition >= 0;

                if (listLayout != null && scrollEnabled != enableScroll)
                {
                    listLayout.setEnabled(enableScroll);
                    scrollEnabled = enableScroll;
                }
            }
        });
    }

    /**
     * Every outcome except a 401 ends in refreshList, which stops the spinner and sets the empty
     * message; on a 401 the activity is finished instead.
     */
    private void getResourcesList()
    {
        // Cleared before the request, so a failed load shows the empty message rather than stale
        // sections; the old adapter holds this same list, so it is told while the call is pending.
        categories.clear();
        if (resourcesListView.getAdapter() != null) resourcesListView.getAdapter().notifyDataSetChanged();

        Call<List<Resource>> getResourcesCall =
                serverInterface.getResources(serverHelper.getAuthorization());
        getResourcesCall.enqueue(new Callback<List<Resource>>()
        {
            @Override
            public void onResponse(@NonNull Call<List<Resource>> call, @NonNull Response<List<Resource>> response)
            {
                if (response.isSuccessful())
                {
                    List<Resource> resources = response.body();
                    if (resources != null)
                    {
                        // Cleared again here, so two overlapping loads do not both add their
                        // sections.
                        categories.clear();
                        // Outer loop per type, inner loop over the whole response: a resource
                        // whose type matches neither entry is dropped. Example: pdf X, mp4 Y and
                        // some other type Z give two sections, mp4 with Y first, then pdf with X.
                        for (String type : CATEGORY_TYPES)
                        {
                            List<Resource> list = new ArrayList<>();
                            for (Resource resource : resources)
                            {
                                if (resource.getResourceType().equals(type)) list.add(resource);
                            }
                            // Only non-empty groups become sections, so an all-PDF response gives
                            // one section at position 0; onBindViewHolder checks the name rather
                            // than the position for this reason.
                            if (list.size() > 0)
                            {
                                Collections.sort(list, new NaturalOrderComparator());
                                categories.add(new Type(type, list));
                            }
                        }

                        refreshList();
                    } else
                    {
                        // A successful reply without a body counts as a server error; refreshList
                        // then shows whatever categories holds, normally the empty list left by
                        // the clear before the request.
                        makeToast(serverHelper.getResponseError());
                        refreshList();
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) removeCredentials();
                else
                {
                    // The text is the status code and reason joined by a space, e.g. "500 Internal
                    // Server Error".
                    makeToast(response.code() + " " + response.message());
                    refreshList();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Resource>> call, @NonNull Throwable t)
            {
                // Reached when no HTTP reply is obtained or it cannot be processed; the list is
                // still rebuilt so the spinner stops.
                makeToast(serverHelper.getConnectionError());
                t.printStackTrace();
                refreshList();
            }
        });
    }

    /**
     * A new outer adapter is built on each call rather than reusing the old one, which also
     * rebuilds every nested list on bind.
     */
    private void refreshList()
    {
        TypeListAdapter typeAdapter = new TypeListAdapter(this, categories);
        resourcesListView.setAdapter(typeAdapter);
        listLayout.setRefreshing(false);

        View emptyMessage = findViewById(R.id.resources_empty);
        emptyMessage.setVisibility(categories.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Triggered by the pull gesture; the spinner keeps running until refreshList runs.
     */
    @Override
    public void onRefresh()
    {
        getResourcesList();
    }

    /**
     * Asks the server for a URL for one resource by ID; the branch below follows the section's
     * isPDF flag, not the resource's own type string.
     */
    private void getSignedResource(final Resource resource, final boolean isPDF)
    {
        // The request body carries a single key, resource_id.
        HashMap data = new HashMap<>();
        data.put("resource_id", resource.getResourceID());

        Call<ResourceSignature> getSignedResourceCall =
                serverInterface.getSignedResource(serverHelper.getAuthorization(), data);
        getSignedResourceCall.enqueue(new Callback<ResourceSignature>()
        {
            @Override
            public void onResponse(@NonNull Call<ResourceSignature> call, @NonNull Response<ResourceSignature> response)
            {
                if (response.isSuccessful())
                {
                    ResourceSignature resourceSignature = response.body();
                    if (resourceSignature != null)
                    {
                        String resourceUrl = resourceSignature.getUrl();
                        // "url" is the extra key VideoActivity reads.
                        if (!isPDF)
                        {
                            Intent i = new Intent(ResourcesActivity.this, VideoActivity.class);
                            i.putExtra("url", resourceUrl);
                            startActivity(i);
                        } else
                        {
                            try
                            {
                                // Any installed app that views application/pdf may handle this;
                                // FLAG_ACTIVITY_NO_HISTORY keeps that viewer off the back stack
                                // once the user leaves it. startActivity throws when no app can
                                // handle the intent, which the catch turns into a toast.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(resourceUrl), CATEGORY_TYPES[1]);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                makeToast(getString(R.string.resource_load_failed));
                            }
                        }
                    } else makeToast(serverHelper.getResponseError());
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) removeCredentials();
                else makeToast(response.code() + ": " + response.message());
            }

            @Override
            public void onFailure(@NonNull Call<ResourceSignature> call, @NonNull Throwable t)
            {
                // No list refresh is needed here, since this request does not touch the displayed
                // sections.
                makeToast(serverHelper.getConnectionError());
                t.printStackTrace();
            }
        });
    }

    private void makeToast(final String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used on a 401 from either request: it wipes saved preferences, finishes this activity and
     * those below it in the task, then starts LoginActivity in a new, cleared task.
     */
    private void removeCredentials()
    {
        new PreferencesHelper(this).clearPreferences();

        finishAffinity();
        // The application context supplies the string because finishAffinity has already been
        // called on this activity.
        makeToast(getApplicationContext().getString(R.string.remove_credentials));
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * One row per category: a title plus a nested list of that category's resources. Its
     * categories field is the activity's list itself, so it sees later clears.
     */
    private class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.ClientViewHolder>
    {
        private final Context context;
        private final List<Type> categories;

        /**
         * Fields are filled in onCreateViewHolder, not in the constructor.
         */
        class ClientViewHolder extends RecyclerView.ViewHolder
        {
            private TextView typeName;
            private RecyclerView typeResources;

            ClientViewHolder(View v)
            {
                super(v);
            }
        }

        private TypeListAdapter(Context context, List<Type> categories)
        {
            this.context = context;
            this.categories = categories;
        }

        @NonNull
        @Override
        public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_category_item, parent, false);
            ClientViewHolder viewHolder = new ClientViewHolder(view);

            viewHolder.typeName = view.findViewById(R.id.category_item_name);
            viewHolder.typeResources = view.findViewById(R.id.category_item_list);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ClientViewHolder holder, int position)
        {
            // The title depends only on the type string: application/pdf gets the document title,
            // anything else the video title.
            boolean isPDF = categories.get(position).getName().equals(CATEGORY_TYPES[1]);
            holder.typeName.setText(context.getString(isPDF ? R.string.resources_type_document : R.string.resources_type_video));

            // A new nested adapter and layout manager are attached on every bind, so a recycled
            // row never keeps another category's items.
            ResourceListAdapter adapter = new ResourceListAdapter(getApplicationContext(), categories.get(position).getResources(), isPDF);
            holder.typeResources.setHasFixedSize(true);
            holder.typeResources.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            holder.typeResources.setAdapter(adapter);
        }

        @Override
        public int getItemCount()
        {
            return categories.size();
        }
    }

    /**
     * One row per resource, with an icon chosen by section and a click that requests the signed
     * URL.
     */
    private class ResourceListAdapter extends RecyclerView.Adapter<ResourceListAdapter.ClientViewHolder>
    {
        private final Context context;
        private final List<Resource> resources;
        private final boolean isPDF;

        class ClientViewHolder extends RecyclerView.ViewHolder
        {
            private ConstraintLayout visualLayout;
            private TextView visualName;
            private ImageView visualIcon;

            ClientViewHolder(View v)
            {
                super(v);
            }
        }

        private ResourceListAdapter(Context context, List<Resource> resources, boolean isPDF)
        {
            this.context = context;
            this.resources = resources;
            this.isPDF = isPDF;
        }

        @NonNull
        @Override
        public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_visual_item, parent, false);
            ClientViewHolder viewHolder = new ClientViewHolder(view);

            viewHolder.visualLayout = view.findViewById(R.id.visual_item_container);
            viewHolder.visualName = view.findViewById(R.id.visual_item_name);
            viewHolder.visualIcon = view.findViewById(R.id.visual_item_icon);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ClientViewHolder holder, int position)
        {
            final Resource resource = resources.get(position);
            holder.visualName.setText(resource.getName());

            final String iconName = isPDF ? "ic_visual_document" : "ic_visual_video";
            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            int iconID = getResources().getIdentifier(iconName, "drawable", getPackageName());
            holder.visualIcon.setImageDrawable(getDrawable(iconID));

            // The lambda captures this bind's resource, and each rebind sets a new listener, so a
            // recycled row opens the item now shown.
            holder.visualLayout.setOnClickListener(v -> getSignedResource(resource, isPDF));
        }

        @Override
        public int getItemCount()
        {
            return resources.size();
        }
    }
}
