/*
 * Shows a full-screen choice of what to download automatically and, on the start button, hands
 * that choice to AutoDownloadsService. With the network up, a click first raises a separate alert
 * offering to fetch exam items. It then reads the checked radio button's position and starts the
 * service for videos, book pages, both or nothing; with no network it shows a toast instead. The
 * dialog dismisses itself on either path, and because the alert does not block, the service starts
 * before the user answers it.
 */
package one.hrf.hewreferge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AutoDownloadsDialog extends Dialog {
    private Context context;
    private RadioButton downloadManually, downloadAll, downloadVideos, downloadPdfs;
    private RadioGroup downloadGroup;
    private Button startDownload;
    /**
     * These values are child positions inside the radio group, not view ids, so the layout must
     * order its children as manual, all, videos, books.
     */
    private final int DOWNLOAD_ALL = 1, DOWNLOAD_VIDEOS = 2, DOWNLOAD_BOOKS = 3, DOWNLOAD_MANUALLY = 0;

    public AutoDownloadsDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auto_download);
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views must be looked up before configs attaches listeners to them.
        findViews();
        configs();
    }

    private void configs() {
        // Manual is the default, so pressing start without changing it only raises the exam alert.
        downloadManually.setChecked(true);
        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAndUrlHandling fileHandling = new FileAndUrlHandling(context);
                if (fileHandling.isNetworkAvailable()) {
                    showAutoDownloadExamAlarmDialog();
                    getCheckedItemAndContinue();
                } else {
                    fileHandling.showNoNetworkToast();
                }
                // Runs on both paths; the exam alert is its own dialog on the same context, so it
                // stays up after this one closes.
                dismiss();
            }
        });
    }

    private void showAutoDownloadExamAlarmDialog() {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.auto_download_exam_items_title))
                .setMessage(context.getString(R.string.auto_download_exam_items_message))
                .setPositiveButton(context.getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleDownloadExam();
                    }
                })
                .setNegativeButton(context.getString(R.string.dialog_negative_button), null)
                .show();
    }

    private void getCheckedItemAndContinue() {
        int id = downloadGroup.getCheckedRadioButtonId();
        View checkedItem = downloadGroup.findViewById(id);
        // Turns the checked button into its position among the group's children; for example,
        // checking the third child gives index 2 and starts a videos-only download.
        int itemIndex = downloadGroup.indexOfChild(checkedItem);
        switch (itemIndex) {
            case DOWNLOAD_ALL:
                autoDownload(true, true);
                break;
            case DOWNLOAD_VIDEOS:
                autoDownload(true, false);
                break;
            case DOWNLOAD_BOOKS:
                autoDownload(false, true);
                break;
            case DOWNLOAD_MANUALLY:
                break;
        }
    }

    private void autoDownload(boolean isDownloadVideos, boolean isDownloadPdfs) {
        Toast.makeText(context, context.getString(R.string.dont_off_network), Toast.LENGTH_SHORT).show();
        Intent downloadIntent = new Intent(context, AutoDownloadsService.class);
        // The service reads these two booleans to choose which kinds of file to queue.
        downloadIntent.putExtra(Constants.SEND_IS_DOWNLOAD_VIDEO, isDownloadVideos);
        downloadIntent.putExtra(Constants.SEND_IS_DOWNLOAD_PDF, isDownloadPdfs);
        context.startService(downloadIntent);
    }


    private void handleDownloadExam() {
        // The stored flag is set as soon as the service is started, so the exam download is
        // requested at most once while the flag stays true.
        if (!MyPreferenceManager.getInstance(context).getDownloadedExam()) {
            context.startService(new Intent(context, DownloadingExamService.class));
            MyPreferenceManager.getInstance(context).putDownloadedExam(true);
        }
    }

    private void findViews() {
        downloadManually = findViewById(R.id.download_manually);
        downloadAll = findViewById(R.id.download_all);
        downloadVideos = findViewById(R.id.download_videos);
        downloadPdfs = findViewById(R.id.download_pdfs);
        downloadGroup = findViewById(R.id.download_group);
        startDownload = findViewById(R.id.start_download);
    }
}
