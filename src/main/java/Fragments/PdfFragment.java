/*
 * Shows a local PDF one page at a time as a zoomable image, with next and previous buttons. The
 * file path comes from the fragment arguments. onViewCreated opens a read-only descriptor and a
 * PdfRenderer on it, then renders the first page. renderPage closes the open page before opening
 * another, because the renderer keeps only one page open at a time, and updateUi then sets the
 * buttons by the new page index. The page, renderer and descriptor are shared fields, released
 * together in onDestroyView.
 */
package Fragments;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.R;

public class PdfFragment extends Fragment {
    private PhotoView pdfView;
    private String pdfPath;
    private PdfRenderer.Page currentPage;
    private Button nextPage, previousPage;
    private PdfRenderer renderer;
    private ParcelFileDescriptor parcelFileDescriptor;
    /**
     * Used only for the first render. Later moves count from currentPage.getIndex().
     */
    private int pageIndex = 0;
    private ProgressBar progressBar;

    public PdfFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArgument();
        return inflater.inflate(R.layout.fragment_pdf, container, false);
    }

    private void readArgument() {
        // Requires arguments to be set by whoever creates the fragment. A missing key gives the
        // default instead of null.
        pdfPath = getArguments().getString(Constants.SEND_PDF_URL, "");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        config();
        initRender();
        renderPage(pageIndex);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initRender() {
        File pdfFile = new File(pdfPath);
        try {
            // If the file cannot be opened, the FileNotFoundException branch leaves renderer null.
            // renderPage then shows the not-finished-download toast instead of a page.
            parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            if (parcelFileDescriptor != null)
                renderer = new PdfRenderer(parcelFileDescriptor);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The renderer could not read the file and holds nothing, so the descriptor it was
            // given is closed here.
            try {
                parcelFileDescriptor.close();
            } catch (IOException closeFailure) {
                closeFailure.printStackTrace();
            }
        }
    }

    private void config() {
        // The bar stays visible until a page has been rendered, so it remains shown if the
        // renderer never opened.
        progressBar.setVisibility(View.VISIBLE);
        View.OnClickListener listener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // A click does nothing until a page is open. Moves are one page relative to the
                // page now shown.
                if (renderer != null && currentPage != null) {
                    if (v == nextPage) {
                        renderPage(currentPage.getIndex() + 1);
                    } else if (v == previousPage) {
                        renderPage(currentPage.getIndex() - 1);
                    }
                }
            }
        };
        nextPage.setOnClickListener(listener);
        previousPage.setOnClickListener(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void renderPage(int index) {
        if (renderer != null) {
            // A negative index, such as one step back from page 0, is raised to the first page.
            if (index < 0)
                index = 0;
            else if (index > renderer.getPageCount())
                index = renderer.getPageCount() - 1;
            // Closed first, because the renderer allows only one open page at a time.
            if (currentPage != null)
                currentPage.close();
            currentPage = renderer.openPage(index);
            // A new ARGB bitmap is made for each page at the page's own size. Rendering with no
            // clip and no transform fills the whole bitmap.
            Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            progressBar.setVisibility(View.GONE);
            pdfView.setImageBitmap(bitmap);
            updateUi();

        } else Toast.makeText(getActivity(), getString(R.string.not_finish_download_pdf), Toast.LENGTH_LONG).show();

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateUi() {
        int index = currentPage.getIndex();
        int pageCount = renderer.getPageCount();
        // With 5 pages and index 4 shown, previous is enabled and next is disabled, because 4 + 1
        // < 5 is false.
        previousPage.setEnabled(index != 0);
        nextPage.setEnabled(index + 1 < pageCount);
    }

    private void findViews(View view) {
        pdfView = view.findViewById(R.id.pdf_view);
        nextPage = view.findViewById(R.id.next_page);
        previousPage = view.findViewById(R.id.previous_page);
        progressBar = view.findViewById(R.id.progress_bar);
    }


    /**
     * Releases the page, renderer and descriptor with the view. They are reopened in
     * onViewCreated, so a view kept while the app was in the background still turns pages.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // renderer is null when the file never opened, and then there is nothing to release.
        if (renderer != null)
            closeRenderer();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() {
        if (currentPage != null) {
            currentPage.close();
        }
        // The order is page, then renderer, then descriptor, because the page belongs to the
        // renderer and the renderer reads from the descriptor.
        renderer.close();
        // A new view opens its own renderer and first page, and must not close these again.
        currentPage = null;
        renderer = null;
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
