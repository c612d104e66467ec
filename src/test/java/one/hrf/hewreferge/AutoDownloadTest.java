/*
 * Checks the drawer's auto-download flow end to end. choose ticks a choice in AutoDownloadsDialog
 * and starts it, the service is then built by hand from the recorded intent, and the files handed
 * to DownloadManager are compared by folder and name. Other tests cover a service given a null
 * intent, the exam-file service while offline, and the manual choice.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest extends AppTestSupport {

    /** Opens the drawer's auto downloads, ticks a choice and starts. */
    private void choose(int choice) {
        drawer(R.id.menu_auto_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The drawer item must open this dialog class, or the test fails here.
        assertTrue(dialog instanceof AutoDownloadsDialog);
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.start_download).performClick();
        idle();
        // Starting a choice must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Keeps the queued entries whose text contains the folder and returns only their last path
     * segment. The folder "/Mathematics/" also matches files under "/Mathematics/Exam/", so this
     * is called before exam files are queued.
     */
    private List<String> queuedInto(String folder) {
        List<String> files = new ArrayList<>();
        for (String queued : queuedDownloads()) {
            if (queued.contains(folder)) {
                files.add(queued.substring(queued.lastIndexOf('/') + 1));
            }
        }
        return files;
    }

    @Test
    public void choicesQueueTheirFilesAndTheExamFilesOnce() {
        loginAs("sara", false);
        storeOfflineData();
        choose(R.id.download_all);
        Intent all = shadowOf(app).getNextStartedService();
        assertTrue(all.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_VIDEO, false));
        assertTrue(all.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_PDF, false));
        Robolectric.buildService(AutoDownloadsService.class, all).create().startCommand(0, 1);
        // Five files in all: four under Mathematics and one under Kurdish.
        waitFor(() -> queuedDownloads().size() == 5);
        assertEquals(Arrays.asList("math.jpg", "numbers.mp4", "numbers.pdf", "shapes.pdf"), queuedInto("/Mathematics/"));
        assertEquals(Arrays.asList("letters.mp4"), queuedInto("/Kurdish/"));

        // A yes on the dialog shown after queuing must start DownloadingExamService next.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent exam = shadowOf(app).getNextStartedService();
        assertEquals(DownloadingExamService.class.getName(), exam.getComponent().getClassName());
        Robolectric.buildService(DownloadingExamService.class, exam).create().startCommand(0, 1);
        // Four exam files join the five earlier ones, making nine.
        waitFor(() -> queuedDownloads().size() == 9);
        assertEquals(Arrays.asList("q1001.mp3", "q1001.jpg"), queuedInto("/Mathematics/Exam/"));
        assertEquals(Arrays.asList("q2001.png", "q2002.mp3"), queuedInto("/Kurdish/Exam/"));

        choose(R.id.download_pdfs);
        Intent books = shadowOf(app).getNextStartedService();
        assertFalse(books.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_VIDEO, true));
        assertTrue(books.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_PDF, false));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the PDF choice, the positive button starts no further service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void restartWithoutIntentQueuesNothingAndOfflineExamFilesAreSaidAndBothStop() {
        loginAs("sara", false);
        storeOfflineData();
        AutoDownloadsService restarted = Robolectric.setupService(AutoDownloadsService.class);
        // onStartCommand gets a null intent with START_FLAG_RETRY. The service must stop itself,
        // leaving the count at the one download queued by the earlier steps.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        waitFor(() -> shadowOf(restarted).isStoppedBySelf());
        assertEquals(1, queuedDownloads().size());

        // Offline, the exam service shows no_network and stops without queuing anything.
        setOnline(false);
        DownloadingExamService exam = Robolectric.buildService(DownloadingExamService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(exam).isStoppedBySelf());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(1, queuedDownloads().size());
    }

    @Test
    public void manualChoiceStartsNoDownload() {
        loginAs("sara", false);
        // Clears the services the login started, so the null check below sees only what the manual
        // choice starts.
        shadowOf(app).clearStartedServices();
        choose(R.id.download_manually);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
