/*
 * Lists strings in a RecyclerView, each row showing a 1-based rank, the text and a delete button.
 * A tap on delete sends the row's position to the onDeleteClickListener given to the constructor;
 * removing the item from the list is left to that listener. The adapter keeps no other state.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import one.hrf.hewreferge.R;

public class TeacherLessonsAdapter extends RecyclerView.Adapter<TeacherLessonsAdapter.viewHolder> {

    /**
     * Held as given, not copied; the rows show the list's current contents after the adapter is
     * notified of changes.
     */
    private List<String> levelLessonList;
    private Context context;
    private onDeleteClickListener deleteClickListener;

    public TeacherLessonsAdapter(List<String> levelLessonList, Context context, onDeleteClickListener deleteClickListener) {
        this.levelLessonList = levelLessonList;
        this.context = context;
        this.deleteClickListener = deleteClickListener;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_teacher_lessons, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, final int position) {
        // The rank comes from the position, so position 0 is shown as 1.
        holder.rank.setText(context.getResources().getString(R.string.item_rank_pattern, (position + 1)));
        holder.levelLessonName.setText(levelLessonList.get(position));
        // The captured position is the one from the last bind, so after a removal the rows that
        // follow must be bound again for their ranks and delete positions to drop by one.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteClickListener.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return levelLessonList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder{
        TextView rank, levelLessonName;
        ImageButton delete;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.item_rank);
            levelLessonName = itemView.findViewById(R.id.item_name);
            delete = itemView.findViewById(R.id.teacher_item_delete);
        }
    }

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface onDeleteClickListener{
        void onDeleteClick(int position);
    }
}
