/*
 * Exercises the Mathematics lecture list with Robolectric. When nothing is saved, tapping a video
 * or book queues a download; when a file sits in the lesson's saved folder, the tap opens the
 * player or the PDF viewer. Most tests start with openMathematics. The folder that savedFile
 * writes into comes from the current lesson stored in prefs, so a lesson must be opened before
 * savedFile is called. The download-complete test sends back the download id that the app stored
 * on the lecture when it queued the book.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import Fragments.PdfFragment;
import Fragments.PlayVideoFragment;
import Models.Lecture;

@RunWith(RobolectricTestRunner.class)
public class LectureTest extends AppTestSupport {
    /**
     * A minimal three-page PDF. Pages one and three inherit the 612-wide media box of the page
     * tree, and page two overrides it with 300. The width of the rendered bitmap therefore tells
     * which page is shown: 612, 300, then 612.
     */
    private static final String THREE_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 612 792] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * Logs in as ali and opens the first lesson through the shared openLesson helper.
     */
    private RecyclerView openMathematics() {
        loginAs("ali", false);
        return openLesson(0, 2);
    }

    /**
     * The path is built from the current lesson in prefs, so it only matches the app's folder
     * after a lesson is open. mkdirs creates that folder first. The text is written as ISO-8859-1
     * so that each character becomes exactly one byte.
     */
    private File savedFile(String name) throws IOException {
        File file = new File(new FileAndUrlHandling(app).getSavedPath(prefs().getCurrentLesson()), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(THREE_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void lecturesShowTheirExamsAndQueueFilesNotOnDisk() throws Exception {
        RecyclerView lectures = openMathematics();
        // Row 0 shows its exam total and start button. Row 1 has neither an exam nor a video, so
        // both controls are hidden.
        assertEquals(app.getString(R.string.total_lecture_degree, "5"), ((TextView) row(lectures, 0, R.id.degree)).getText().toString());
        assertEquals(View.VISIBLE, row(lectures, 0, R.id.start_exam).getVisibility());
        assertEquals(View.GONE, row(lectures, 1, R.id.start_exam).getVisibility());
        assertEquals(View.GONE, row(lectures, 1, R.id.video_thumbnail).getVisibility());

        row(lectures, 0, R.id.video_thumbnail).performClick();
        row(lectures, 0, R.id.download_book_pages).performClick();
        // The list is laid out again on each check because the row changes after the clicks. The
        // wait ends when the video row shows progress and the book button is disabled during its
        // download.
        waitFor(() -> {
            layout(lectures);
            return row(lectures, 0, R.id.video_progressbar).getVisibility() == View.VISIBLE
                    && !row(lectures, 0, R.id.download_book_pages).isEnabled();
        });
        List<String> queued = queuedDownloads();
        assertEquals(2, queued.size());
        // Each request starts with the media link and ends in the level-7 Mathematics folder. They
        // are queued in click order, video before book.
        String folder = "/.HewreFerge/7/Mathematics/";
        assertTrue(queued.get(0), queued.get(0).startsWith(link("media/numbers.mp4")) && queued.get(0).endsWith(folder + "numbers.mp4"));
        assertTrue(queued.get(1), queued.get(1).startsWith(link("media/numbers.pdf")) && queued.get(1).endsWith(folder + "numbers.pdf"));
    }

    @Test
    public void downloadCompleteOpensTheViewerAndAMissingBookIsSaid() throws Exception {
        RecyclerView lectures = openMathematics();
        row(lectures, 0, R.id.download_book_pages).performClick();
        idle();
        // Reads the id stored on the first lecture under key "11" when the book was queued, so the
        // broadcast matches that download.
        long id = prefs().getLectures("11").get(0).getPdfDownloadId();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // No file was written, so the viewer opens and reports through a toast that the book has
        // not finished downloading.
        assertTrue(current() instanceof PdfFragment);
        assertEquals(app.getString(R.string.not_finish_download_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileOnDiskOpensThePlayer() throws Exception {
        RecyclerView lectures = openMathematics();
        File video = savedFile("numbers.mp4");
        row(lectures, 0, R.id.video_thumbnail).performClick();
        idle();
        assertTrue(current() instanceof PlayVideoFragment);
        // The player gets the saved file's path directly, and nothing is queued.
        assertEquals(video.getPath(), shadowOf((VideoView) view(R.id.video_player)).getVideoPath());
        assertEquals(0, queuedDownloads().size());
    }

    @Test
    public void bookOnDiskOpensOnItsFirstPageAndTurnsPages() throws Exception {
        RecyclerView lectures = openMathematics();
        savedFile("numbers.pdf");
        row(lectures, 0, R.id.download_book_pages).performClick();
        idle();
        assertTrue(current() instanceof PdfFragment);
        Button previous = view(R.id.previous_page);
        Button next = view(R.id.next_page);
        // On page one Previous is off. The widths 612 and 300 follow the page sizes in
        // THREE_PAGES, and on page three Next turns off.
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
        assertEquals(612, pageShown().getWidth());
        next.performClick();
        assertEquals(300, pageShown().getWidth());
        assertTrue(previous.isEnabled());
        next.performClick();
        assertFalse(next.isEnabled());
        previous.performClick();
        previous.performClick();
        assertFalse(previous.isEnabled());
        assertEquals(612, pageShown().getWidth());

        // After stopping and restarting from page one, the same button references still turn to
        // page two.
        controller.pause().stop().restart().resume();
        next.performClick();
        assertEquals(300, pageShown().getWidth());
        drawer(R.id.menu_about_us);
        // Coming back from another screen shows the viewer on page one again. The Next button is
        // therefore looked up anew instead of reusing the old reference.
        activity.onBackPressed();
        idle();
        assertEquals(612, pageShown().getWidth());
        ((Button) view(R.id.next_page)).performClick();
        assertEquals(300, pageShown().getWidth());
    }

    /**
     * Takes the bitmap the viewer put into its ImageView; its width is the width of the rendered
     * page.
     */
    private android.graphics.Bitmap pageShown() {
        return ((BitmapDrawable) ((ImageView) view(R.id.pdf_view)).getDrawable()).getBitmap();
    }

    @Test
    public void allVideosAndAllBooksQueueEveryLecturesFile() throws Exception {
        openMathematics();
        // Auto-downloading videos queues the single lecture video. Auto-downloading books then
        // adds both lecture PDFs, in lecture order.
        click(R.id.auto_download_videos);
        waitFor(() -> queuedDownloads().size() == 1);
        click(R.id.auto_download_books);
        waitFor(() -> queuedDownloads().size() == 3);
        List<String> queued = queuedDownloads();
        assertTrue(queued.get(0).startsWith(link("media/numbers.mp4")));
        assertTrue(queued.get(1).startsWith(link("media/numbers.pdf")));
        assertTrue(queued.get(2).startsWith(link("media/shapes.pdf")));
    }
}
