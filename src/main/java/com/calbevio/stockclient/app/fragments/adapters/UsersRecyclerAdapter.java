/*
 * Lists user names and passes a tapped name and its position to an ItemSelectListener. Each bind
 * stores the row position as a tag on the row's container, and the click handler reads that tag
 * back and looks the name up in the list again.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.fragments.ItemSelectListener;
import com.calbevio.vend.ace.R;

import java.util.List;

public class UsersRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerAdapter.UserViewHolder> {

    private ItemSelectListener<String> listener;
    private List<String> users;

    public UsersRecyclerAdapter(List<String> users, ItemSelectListener<String> listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        String user = users.get(position);
        holder.nameView.setText(user);
        // The tag is replaced on each bind, so a recycled holder reports the position it shows
        // now.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds a boxed Integer that the cast unboxes; the name is read from the
                // list at click time, so it matches what the list holds then.
                int pos = (int)view.getTag();
                String user = users.get(pos);
                listener.onItemSelected(user, pos);
            }
        });

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates users_list_item with the parent's layout params but leaves it unattached,
        // because RecyclerView attaches it itself.
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pView = vi.inflate(R.layout.users_list_item, parent, false);
        return new UserViewHolder(pView);
    }

    /**
     * Holds the name text and the container that takes the clicks.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        LinearLayout container;

        public UserViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvUser);
            container = v.findViewById(R.id.llUsername);
        }
    }
}
