/*
 * Shows a list of User records as cards in a RecyclerView and opens AddExecutiveActivity for the
 * card that is tapped. onBindViewHolder copies each User's fields into the TextViews cached by a
 * ViewHolder. The click listener set in onCreateViewHolder rebuilds a new User from the text those
 * views show at tap time, not from the list. So the status wording written during binding must
 * match what the click handler parses back into the active flag.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.AddExecutiveActivity;
import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.models.User;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and may be null, which getItemCount reports as zero rows.
     */
    private List<User> users;
    private Context context;

    public UserListAdapter(Context context, List<User> users) {
        this.users = users;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_card_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // Attached once per created view rather than per bind, so the handler cannot capture a
        // position and reads the card's current text instead. Setting a listener also makes the
        // view clickable again after the ViewHolder constructor turned clicking off.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvUserId = view.findViewById(R.id.user_id);
                TextView tvUserName = view.findViewById(R.id.user_name);
                TextView tvUserMobileNo = view.findViewById(R.id.user_mobile_no);
                TextView tvUserType = view.findViewById(R.id.user_type);
                TextView tvUserEmail = view.findViewById(R.id.user_email);
                TextView tvUserStatus = view.findViewById(R.id.user_status);

                String id = tvUserId.getText().toString();
                String name = tvUserName.getText().toString();
                String mobileNo = tvUserMobileNo.getText().toString();
                String type = tvUserType.getText().toString();
                String email = tvUserEmail.getText().toString();
                // Binding writes "Active" or "De-active", so "Active" yields true and "De-active"
                // yields false. Any other text also yields false.
                Boolean active = "active".equalsIgnoreCase(tvUserStatus.getText().toString());

                User user = new User();
                user.setId(id);
                user.setName(name);
                user.setMobileNo(mobileNo);
                user.setType(type);
                user.setEmail(email);
                user.setActive(active);


                // The User built above travels as the "user" extra, and the activity is started
                // with the context stored by the constructor rather than the parent view's
                // context.
                Intent intent = new Intent(context, AddExecutiveActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);

        holder.tvUserId.setText(user.getId());
        holder.tvUserName.setText(user.getName());
        holder.tvUserMobileNo.setText(user.getMobileNo());
        holder.tvUserType.setText(user.getType());
        holder.tvUserEmail.setText(user.getEmail());
        // The exact words written here are the ones the click handler compares against when
        // rebuilding the active flag.
        holder.tvActive.setText(user.getActive() ? "Active" : "De-active");
        holder.tvActive.setTextColor(user.getActive() ? Color.parseColor("#4CAF50") : Color.parseColor("#F44336"));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (users == null) ? 0 : users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserId;
        public TextView tvUserName;
        public TextView tvUserMobileNo;
        public TextView tvUserType;
        public TextView tvUserEmail;

        public TextView tvActive;

        public ViewHolder(View view) {
            super(view);
            // This runs before onCreateViewHolder attaches its listener, and attaching the
            // listener switches clicking back on, so taps still reach that listener.
            view.setClickable(false);

            tvUserId = view.findViewById(R.id.user_id);
            tvUserName = view.findViewById(R.id.user_name);
            tvUserMobileNo = view.findViewById(R.id.user_mobile_no);
            tvUserType = view.findViewById(R.id.user_type);
            tvUserEmail = view.findViewById(R.id.user_email);
            tvActive = view.findViewById(R.id.user_status);
        }
    }
}
