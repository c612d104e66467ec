package Fragments;

import Adapters.LectureAdapter;

import Data.GetLecturesController;
import Data.HewreFergeAPI;

import Models.Lecture;
import Models.Lesson;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

/**
 * Lists the lectures of the current lesson and handles video and book downloads, viewing, and quiz
 * entry for each one. Lectures are cached in preferences under the lesson id.
 */
public class LectureFragment extends Fragment implements LectureAdapter.OnLectureItemClickListener {

    private RecyclerView lectureRecycler;
    private LectureAdapter adapter;
    private List<Lecture> lectures = new ArrayList<>();
    private Lesson myLesson;
    private FileAndUrlHandling fileHandling;
    private String fileUrl;
    private String fileName;
    private long downloadReferenceId;
    private ProgressBar lectureProgress;
    private Button downloadVideos, downloadBooks;
    /**
     * Kept from the last exam click. The quiz dialog uses its own parameter instead of this field.
     */
    private int positionClicked;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_lecture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        fileHandling = new FileAndUrlHandling(getActivity());
        myLesson = fileHandling.getCurrentLesson();
        handleLectures();
        configs();
    }

    private void configs() {
        downloadVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoDownload(false, true);
            }
        });

        downloadBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoDownload(true, false);
            }
        });
    }

    /**
     * Start downloading the books and/or videos of all lectures in the background.
     *
     * @param isDownloadBooks  the condition of download lecture's books
     * @param isDownloadVideos the condition of download lecture's video
     */
    private void autoDownload(boolean isDownloadBooks, boolean isDownloadVideos) {
        // The order is fixed to match autoDownloadAsync: index 0 is books and index 1 is videos.
        Boolean[] values = new Boolean[]{isDownloadBooks, isDownloadVideos};

        new autoDownloadAsync().execute(values);

    }

    /**
     * takeLectures must run first so that the adapter is built on the list it fills. The network
     * path fills the list later through the callback.
     */
    private void handleLectures() {
        takeLectures();
        initLectures();
    }

    private void initLectures() {
        // init the objects
        adapter = new LectureAdapter(lectures, myLesson, getActivity(), this);
        // set the layout manager
        lectureRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set the adapter
        lectureRecycler.setAdapter(adapter);
    }

    private void findViews(View view) {
        lectureRecycler = view.findViewById(R.id.lecture_recycler);
        lectureProgress = view.findViewById(R.id.lecture_progress_bar);
        downloadBooks = view.findViewById(R.id.auto_download_books);
        downloadVideos = view.findViewById(R.id.auto_download_videos);
    }

    /**
     * Get list of lectures of current Lesson from preferences, by id of current lesson as a key.
     * if that list wasn't saved in preferences call API and get that list
     * from web service and save it in preferences.
     */
    private void takeLectures() {
        List<Lecture> savedLectures = MyPreferenceManager.getInstance(getActivity())
                .getLectures(myLesson.getId());
        if (savedLectures != null) {

            // Cached lectures are rechecked against files on disk, so a file that was downloaded
            // or deleted since caching shows the right progress.
            lectures = updateFileProgress(savedLectures);

        } else if (fileHandling.isNetworkAvailable()) {
            // The list stays empty until getLectureCallback fills it. The adapter has already been
            // built on that same list object, which is cleared and refilled in place.
            lectureProgress.setVisibility(View.VISIBLE);
            String userID = fileHandling.getUserID();
            new GetLecturesController(getLectureCallback)
                    .start(userID, myLesson.getId());

        } else {
            fileHandling.showNoNetworkToast();
        }
    }

    /**
     * Clears and refills the existing list instance so the adapter, which holds that reference,
     * sees the new items before notifyDataSetChanged.
     */
    HewreFergeAPI.GetLectureCallback getLectureCallback = new HewreFergeAPI.GetLectureCallback() {
        @Override
        public void onResponse(List<Lecture> list) {

            lectureProgress.setVisibility(View.GONE);
            lectures.clear();
            lectures.addAll(list);
            // The raw server list is cached first, then updateFileProgress replaces it with the
            // version that has progress set. The last write wins.
            lectures = updateFileProgress(lectures);
            MyPreferenceManager.getInstance(getActivity())
                    .putLectures(list, fileHandling.getCurrentLesson().getId());

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            // A lecture screen that was left shows no message.
            if (!isAdded()) return;
            lectureProgress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Update current progress of download,
     * Check whether a file exists or not.
     *
     * @param lecturesList : list of lectures of current lesson
     * @return list of lectures which all fields are update to current progress.
     */
    private List<Lecture> updateFileProgress(List<Lecture> lecturesList) {
        List<Lecture> lecturesToTake = new ArrayList<>();
        for (Lecture lecture : lecturesList) {

            if (fileHandling.isFileExist(getVideoFileName(lecture), myLesson, false)) {
                lecture.setVideoProgress(100);
            }
            if (fileHandling.isFileExist(fileHandling.fileName(lecture.getBookPages()), myLesson, false)) {
                lecture.setPdfProgress(100);
            }

            lecturesToTake.add(lecture);
        }

        MyPreferenceManager.getInstance(getActivity()).putLectures(lecturesToTake, myLesson.getId());

        return lecturesToTake;
    }

    @Override
    public void onVideoClick(int position) {

        Lecture oneLecture = lectures.get(position);
        fileUrl = oneLecture.getVideoURL();
        fileName = getVideoFileName(oneLecture);

        // Downloads and lookups both use external storage, so nothing is attempted while it is not
        // mounted.
        if (isExternalStorageWritable()) {

            // Only URLs ending in ".mp4" are handled. Any other video link makes the click do
            // nothing.
            if (fileHandling.fileExtension(fileUrl).equals(Constants.VIDEO_FORMAT_TYPE)) {

                if (fileHandling.isFileExist(fileName, myLesson, false)) {
                    oneLecture.setVideoProgress(100);
                    adapter.notifyItemChanged(position);
                    String videoPath = fileHandling.getSavedPath(myLesson) + "/" + fileName;
                    startVideoFragment(videoPath);

                } else if (fileHandling.isNetworkAvailable()) {
                    oneLecture.setVideoProgress(0);
                    // The download id is stored on the lecture so that progress polling and the
                    // completion receiver can find it.
                    oneLecture.setVideoDownloadId(startDownload());
                    // Polls progress only once, after 1.5 s, so the shown value is a single
                    // snapshot, not a live count.
                    onVideoProgressCount(oneLecture, position);

                } else {
                    fileHandling.showNoNetworkToast();
                }
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onViewPageBookClick(int position) {

        Lecture oneLecture = lectures.get(position);
        fileUrl = oneLecture.getBookPages();
        fileName = fileHandling.fileName(fileUrl);

        if (isExternalStorageWritable()) {

            if (fileHandling.isFileExist(fileName, myLesson, false)) {
                // Unlike the video path, no adapter refresh follows this, so the row may keep
                // showing its old progress until the next rebind.
                oneLecture.setPdfProgress(100);
                String pdfPath = fileHandling.getSavedPath(myLesson) + "/" + fileName;
                showPdf(pdfPath);

            } else if (fileHandling.isNetworkAvailable()) {
                oneLecture.setPdfProgress(0);
                oneLecture.setPdfDownloadId(startDownload());
                onPdfProgressCount(oneLecture, position);

            } else {
                fileHandling.showNoNetworkToast();
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start fragment for viewing pdf file according to SDK version.
     *
     * @param pdfPath the internal storage path of pdf file
     */
    private void showPdf(String pdfPath) {

        // run method according to SDK version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // call fragment for Android API >= 21
            startPdfFragment(pdfPath);
        } else {
            // call intent for viewing pdf for Android APIs below 21
            showPdfIntent(pdfPath);
        }
    }

    @Override
    public void onExamClick(int positionClicked) {

        this.positionClicked = positionClicked;

        // "-1" as the user degree means the exam was never taken, so the quiz opens directly.
        // Otherwise the user chooses between a re-exam and viewing answers.
        if (lectures.get(positionClicked).getUserDegree().equals(Constants.USER_DO_NOT_START_EXAM)) {
            showQuizFragment(positionClicked, true);

        } else {
            showReExamOrShowAnswersDialog(positionClicked);
        }

    }

    @Override
    public void onPdfProgressCount(final Lecture oneLecture, final int position) {

        updateProgress(oneLecture, position, oneLecture.getPdfDownloadId(), false);
    }

    @Override
    public void onVideoProgressCount(final Lecture oneLecture, final int position) {
        updateProgress(oneLecture, position, oneLecture.getVideoDownloadId(), true);
    }

    /**
     * Update progress count of downloading file.
     *
     * @param oneLecture      save the current progress count into that lecture,
     * @param position        position for notify adapter when progress count changed,
     * @param downloadID      downloading id for getting progress of current downloading Id,
     * @param isClickOnVideos whether user clicked ClickOnVideos
     */
    private void updateProgress(final Lecture oneLecture, final int position,
                                final long downloadID, final boolean isClickOnVideos) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(Constants.UPDATE_DOWNLOAD_PROGRESS_BAR);
                    final int progress = fileHandling.calcDownloadProgress(downloadID);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isClickOnVideos) {
                                    oneLecture.setVideoProgress(progress);
                                } else {
                                    oneLecture.setPdfProgress(progress);
                                }
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void showReExamOrShowAnswersDialog(final int position) {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.re_exam_or_answers)
                .setPositiveButton(getString(R.string.re_exam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showQuizFragment(position, true);
                    }
                })
                .setNegativeButton(getString(R.string.show_answers), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showQuizFragment(position, false);
                    }
                }).show();
    }

    /**
     * Start fragment for viewing a quiz file, with a Bundle as argument
     * from given data.
     *
     * @param positionClicked the clicked item's position,
     * @param reExam          whether to start a new exam
     */
    private void showQuizFragment(int positionClicked, boolean reExam) {

        Bundle bundle = new Bundle();
        bundle.putInt(Constants.SEND_CLICKED_POSITION_LECTURE, positionClicked);
        bundle.putBoolean(Constants.SEND_START_NEW_EXAM, reExam);

        QuizFragment quizFragment = new QuizFragment();
        quizFragment.setArguments(bundle);

        // Fragments are added over fragment_container and pushed onto the back stack, so Back
        // returns to this list.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, quizFragment).addToBackStack(null)
                .commit();
    }

    /**
     * Receiver for receiving callback after quiz has done.
     * and refresh the adapter and handling lectures.
     */
    private final BroadcastReceiver quizCompleteBroadcastReceiver = new BroadcastReceiver() {
        // Sent by the quiz screen when it finishes. The list is reloaded so new degrees appear.
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            handleLectures();
        }
    };

    /**
     * Start fragment for viewing pdf file
     * with a bundle of path string as argument
     * for Android OS with SDK >= 21.
     *
     * @param url the pdf file path
     */
    private void startPdfFragment(String url) {

        Bundle bundle = new Bundle();
        bundle.putString(Constants.SEND_PDF_URL, url);

        PdfFragment pdfFragment = new PdfFragment();
        pdfFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().add(R.id.fragment_container, pdfFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Show a chooser for opening the pdf file,
     * or a toast if no pdf application is installed.
     *
     * @param path internal storage path of pdf file
     */
    private void showPdfIntent(String path) {
        Intent intent;
        File file = new File(path);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent chooser = Intent.createChooser(intent, "Open File");
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.no_pdf_intent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get video file name of current lecture.
     *
     * @param oneLecture current lecture
     * @return video file name
     */
    private String getVideoFileName(Lecture oneLecture) {
        return fileHandling.fileName(oneLecture.getVideoURL());
    }


    /**
     * Download file from given URL,
     * then save the download id and file path in preference.
     */
    private long startDownload() {

        // Uses the fileUrl and fileName fields set by the click handler just before, so those must
        // be assigned first.
        downloadReferenceId = fileHandling.downloadURL(fileUrl, myLesson, false);
        HashMap<Long, String> downloadingList = new HashMap<>();
        downloadingList.put(downloadReferenceId, fileHandling.getSavedPath(myLesson) + "/" + fileName);
        MyPreferenceManager.getInstance(getActivity()).putDownloadingList(downloadingList);

        return downloadReferenceId;
    }

    /**
     * The broadcast receiver, called when a download completes,
     * then call startVideoFragment if downloaded item is video or showPdf if
     * downloaded item is pdf.
     */
    private final BroadcastReceiver videoDownloadCompleteReceiver = new BroadcastReceiver() {
        // Registered for system-wide download completion, so it fires for downloads this fragment
        // did not start. An id missing from the stored map is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            String videoPath;
            long completedDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (completedDownloadId == -1) {
                return;
            }

            HashMap<Long, String> downloadingList = MyPreferenceManager.getInstance(getActivity()).getDownloadingList();
            if (downloadingList != null) {
                videoPath = downloadingList.get(completedDownloadId);
            } else {
                return;
            }

            if (videoPath != null) {
                // The saved path decides the viewer: ".pdf" opens the PDF viewer, and anything
                // else is treated as video.
                if (fileHandling.fileExtension(videoPath).equals(Constants.BOOK_PAGE_FORMAT_TYPE)) {

                    showPdf(videoPath);

                } else {
                    // start VideoFragment.
                    startVideoFragment(videoPath);
                }
            }
        }
    };

    /**
     * Start PlayVideoFragment with given videoPath as argument
     *
     * @param videoPath internal storage path of video file
     */
    private void startVideoFragment(String videoPath) {

        Bundle args = new Bundle();
        args.putString(Constants.SEND_VIDEO_PATH_KEY, videoPath);

        PlayVideoFragment videoFragment = new PlayVideoFragment();
        videoFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, videoFragment).addToBackStack(null)
                .commit();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so completions that arrive while paused
        // are missed and nothing opens automatically.
        getActivity().registerReceiver(videoDownloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(quizCompleteBroadcastReceiver, new IntentFilter(Constants.BROADCAST_SEND_QUIZ_COMPLETE));
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(videoDownloadCompleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(quizCompleteBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the current progress and ids on exit. An empty list is not written, so a failed
        // load never overwrites the cache.
        if (lectures.size() > 0) {
            MyPreferenceManager.getInstance(getActivity()).putLectures(lectures, myLesson.getId());
        }
    }

    /**
     * Sub class for auto downloading whole lecture's files
     * based on download condition (books or videos).
     */
    private class autoDownloadAsync extends AsyncTask<Boolean, Void, Void> {

        private final int DOWNLOAD_ALL_PDF = 0;
        private final int DOWNLOAD_ALL_VIDEOS = 1;
        boolean isDownloadBooks, isDownloadVideos;

        @Override
        protected Void doInBackground(Boolean... booleans) {

            isDownloadBooks = booleans[DOWNLOAD_ALL_PDF];
            isDownloadVideos = booleans[DOWNLOAD_ALL_VIDEOS];

            for (Lecture lecture : lectures) {
                if (isDownloadVideos && fileHandling.fileExtension(lecture.getVideoURL()).equals(Constants.VIDEO_FORMAT_TYPE)) {
                    lecture.setVideoDownloadId(fileHandling.downloadURL(lecture.getVideoURL(), myLesson, false));
                    lecture.setVideoProgress(0);
                }
                if (isDownloadBooks && fileHandling.fileExtension(lecture.getBookPages()).equals(Constants.BOOK_PAGE_FORMAT_TYPE)) {
                    lecture.setPdfDownloadId(fileHandling.downloadURL(lecture.getBookPages(), myLesson, false));
                    lecture.setPdfProgress(0);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapter.notifyDataSetChanged();
        }
    }
}
