/*
 * Lists the PDF manuals bundled under the assets folder manuals and opens a tapped one in an
 * external PDF viewer. Asset names become display entries when the view is created. On a click,
 * the asset is copied into the app's external files directory and handed to the viewer as a
 * FileProvider content URI with read permission granted. If no app can show PDFs, a toast appears
 * instead.
 */
package layout.manuals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.RwaManual;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manuals fragment implementation
 *
 */
public class ManualsFragment extends Fragment {

  private static final String LOGTAG = "MANUAL_FRAG";

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_manuals, container, false);

    ListView listView = view.findViewById(R.id.manualsListView);
    // ArrayAdapter shows each RwaManual by its toString() in the manual_text_name view of each
    // row.
    ArrayAdapter<RwaManual> manualsArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.manual_list_item, R.id.manual_text_name);
    loadManuals(manualsArrayAdapter);
    listView.setAdapter(manualsArrayAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        displayPdf(manualsArrayAdapter.getItem(position));
      }

    });

    return view;
  }

  /**
   * If listing the assets fails, the error is printed and the list stays empty; names that do not
   * parse to a manual are skipped.
   */
  private void loadManuals(ArrayAdapter<RwaManual> adapter) {
    String[] files = new String[0];
    try {
      files = getContext().getAssets().list("manuals");
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (files != null && files.length > 0) {
      for (String file : files) {
        RwaManual manualEntry = parseAssetName(file);
        if (manualEntry != null) {
          adapter.add(manualEntry);
        }
      }
    }
  }

  /**
   * Returns null for anything that is not a .pdf or cannot be opened. For rwa_ files, the text
   * between the first underscore and .pdf is upper-cased, e.g. rwa_x_y.pdf shows as RWA X_Y; other
   * PDFs drop the extension and turn underscores into spaces, e.g. quick_start.pdf shows as quick
   * start.
   */
  private RwaManual parseAssetName(String assetName) {

    // It is a RWA manual
    if (assetName != null && assetName.startsWith("rwa_") && assetName.endsWith(".pdf")) {
      try {
        String assetPath = "manuals/" + assetName;
        // Opening and closing the asset only checks that it is readable. An IOException skips this
        // entry, and an rwa_ name that fails here is not tried by the other branch.
        getContext().getAssets().open(assetPath).close();
        String displayName = "RWA " + assetName.substring(assetName.indexOf("_") + 1, assetName.lastIndexOf(".pdf")).toUpperCase();
        return new RwaManual(assetPath, assetName, displayName);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // It is other manual
    else if (assetName != null && assetName.endsWith(".pdf")) {
      try {
        String assetPath = "manuals/" + assetName;
        getContext().getAssets().open(assetPath).close();
        int fileExtIndex = assetName.lastIndexOf(".");
        String displayName = assetName.substring(0, fileExtIndex).replace("_", " ");
        return new RwaManual(assetPath, assetName, displayName);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Copies in 1024-byte chunks until read returns -1 at end of stream; the caller owns and closes
   * both streams.
   */
  private void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  /**
   * Returns true only when the whole asset was copied and flushed; any exception is logged and
   * yields false.
   */
  private boolean copyToTargetFile(RwaManual manual, File targetFile) {
    boolean success = false;
    // Both streams are closed also when the copy fails.
    try (InputStream in = getContext().getAssets().open(manual.getAssetPath());
         OutputStream out = new FileOutputStream(targetFile)) {
      copyFile(in, out);
      out.flush();
      success = true;
    } catch (Exception e) {
      Log.e(LOGTAG, "Error during copy: " + e.getMessage());
    }
    return success;
  }

  /**
   * Returns null when external storage is not mounted. Otherwise the file lives in the
   * app-specific external files directory and need not exist yet.
   */
  public File getFile(Context context, String fileName) {
    String state = Environment.getExternalStorageState();

    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      return null;
    }

    File parentDir = context.getExternalFilesDir(null);
    return new File(parentDir, fileName);
  }

  public Uri getFileUri(Context context, String fileName) {
    // The authority must match the FileProvider declared for this app, or getUriForFile throws
    // IllegalArgumentException.
    return FileProvider.getUriForFile(context, "com.bribevik.rwadiagnose.provider", getFile(context, fileName));
  }

  private void displayPdf(RwaManual manual) {
    // The URI only names the file, so it can be built before the copy below creates it.
    Uri pdfFileUri = getFileUri(getContext(), manual.getFileName());
    Log.i(LOGTAG, "Manual File URI to be displayed: " + pdfFileUri);

    //we need to cache the manual in the ExternalFilesDir to access it using a file URI and a FileProvider
    File parentDir = getContext().getExternalFilesDir(null);
    File targetFile = new File(parentDir, manual.getFileName());
    // Both branches copy from the assets; an existing copy is deleted first, so every open shows
    // the bundled manual.
    if (!targetFile.exists()) {
      Log.i(LOGTAG, "Manual to open not existing on external storage - try to copy manual to: " + targetFile);
      copyToTargetFile(manual, targetFile);
    } else {
      Log.i(LOGTAG, "Manual to open already existing on external storage - deleting file first: " + targetFile);
      targetFile.delete();
      copyToTargetFile(manual, targetFile);
    }

    //open the PDF file
    Intent intent = new Intent(Intent.ACTION_VIEW);

    intent.setDataAndType(pdfFileUri, "application/pdf");
    // Read permission lets the viewer open the content URI; NO_HISTORY keeps the viewer out of the
    // back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

    PackageManager pm = getContext().getPackageManager();
    // resolveActivity returns null when no installed app handles application/pdf, in which case
    // startActivity would throw ActivityNotFoundException.
    if (intent.resolveActivity(pm) != null) {
      startActivity(intent);
    } else {
      Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show();
    }
  }

}
