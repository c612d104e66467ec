/*
 * Shows a list of Lesson objects as rows of a RecyclerView, each with a cover image, the lesson
 * name, a formatted lesson count and, only when the user is a teacher, a level name. Covers come
 * from the lesson's image URL while the network is up; offline, they come from a local file under
 * the lesson's saved path if the lesson has a cover, and otherwise the launcher icon is shown. Row
 * taps go back to the host as an adapter position through OnItemClickListener.
 */
package Adapters;

import Models.Lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.R;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.viewHolder>{

    /**
     * Held as given, not copied, so any change to this list only shows in the rows after the
     * adapter is notified.
     */
    private List<Lesson> myLessons;
    private Context context;
    /**
     * Built once from the constructor's context and used on every bind for the teacher check, the
     * network check and the local cover paths.
     */
    FileAndUrlHandling fileHandling;
    private final OnItemClickListener onItemClickListener;

    public ClassAdapter(List<Lesson> myLessons, Context context, OnItemClickListener onItemClickListener) {
        this.myLessons = myLessons;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        fileHandling = new FileAndUrlHandling(context);
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_lesson,viewGroup,false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder viewHolder, int i) {
        final Lesson lesson = myLessons.get(i);

        showLessonCover(viewHolder, i, lesson);
        viewHolder.lessonTitle.setText(lesson.getLessonName());
        viewHolder.lessonsNumber.setText(context.getString(R.string.lesson_number_pattern, lesson.getNumLessons()));
        if(fileHandling.isUserTeacher()){
            viewHolder.teacherLevelInfo.setText(fileHandling.lessonLevelName(lesson));
        }else{
            viewHolder.teacherLevelInfo.setText("");
        }

    }

    private void showLessonCover(viewHolder viewHolder, int i, Lesson lesson) {
        String imageURL = lesson.getImageURL();
        String savedPath = fileHandling.getSavedPath(lesson);

        if( fileHandling.isNetworkAvailable() ){
            Glide.with(context)
                    .load(imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(viewHolder.lessonImage);
        }else {
            if(fileHandling.isLessonHaveCover(lesson)){
                // The local cover path is the lesson's saved folder plus the URL's file name; for
                // example "/files/l1" and "c.jpg" give "/files/l1/c.jpg".
                final String imageFull = savedPath+ "/" + fileHandling.fileName(imageURL);
                Glide.with(context)
                        .load(imageFull)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(viewHolder.lessonImage);
            }else{
                Glide.with(context)
                        .load(R.mipmap.ic_launcher)
                        .into(viewHolder.lessonImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return myLessons.size();
    }

    public  class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView lessonImage;
        TextView lessonTitle,lessonsNumber,teacherLevelInfo;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            lessonImage = itemView.findViewById(R.id.lesson_image);
            lessonTitle = itemView.findViewById(R.id.lesson_title);
            lessonsNumber = itemView.findViewById(R.id.lessons_number);
            teacherLevelInfo = itemView.findViewById(R.id.teacher_level_info);
            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(viewHolder.this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows moves; it can be
            // RecyclerView.NO_POSITION (-1) while the data is changing.
            onItemClickListener.onLessonClick(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onLessonClick(int position);
    }
}
