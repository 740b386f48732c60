/*
 * A file or folder picker built on ListActivity and configured through intent extras: the start
 * folder, a folders-only flag, and layout and view ids for the rows. FileListAdapter lists the
 * current folder. Tapping an entry of type 2 opens it, or, in folders-only mode, asks whether to
 * select or open it. Tapping any other entry returns its path under "result" with RESULT_OK, but
 * only when folders-only mode is off.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.FileUtils;

public class ActivitySelectFile extends ListActivity implements AdapterView.OnItemClickListener{
    FileListAdapter adapter;
    String currentFolder = "";
    boolean showFoldersOnly;
    int listLayoutId;
    int listImageViewId;
    int textViewId;
    int fileImageViewId;
    int folderImageViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure, including an intent without extras, is reported through ErrorReporter2
        // rather than crashing the activity.
        try {

            super.onCreate(savedInstanceState);
            Bundle extras = getIntent().getExtras();
            // Without "start_folder", the listing starts at the external storage path from
            // FileUtils.
            if(extras.containsKey("start_folder")) {
                currentFolder = extras.getString("start_folder");
            } else {
                currentFolder = FileUtils.getExternalStoragePath();
            }

            if(extras.containsKey("show_folders_only"))
                showFoldersOnly = extras.getBoolean("show_folders_only");

            // Bundle.getInt gives 0 for any id the caller did not pass.
            listLayoutId = extras.getInt("list_layout");
            listImageViewId = extras.getInt("list_id_image_view");
            folderImageViewId = extras.getInt("list_id_image_folder");
            fileImageViewId = extras.getInt("list_id_image_file");
            textViewId = extras.getInt("list_id_text_view");
            adapter = new FileListAdapter(this, this, listLayoutId, currentFolder);
            setListAdapter(adapter);
            adapter.setFolder(currentFolder);
            getListView().setOnItemClickListener(this);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при отображении окна со списком файлов", e);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final FileItem item = (FileItem)adapter.getItem(position);

        // В режиме выбора папок спрашиваем, выбрать папку или открыть её
        if(!item.name.equalsIgnoreCase("..") && showFoldersOnly && item.type == 2){
            // The dialog cannot be dismissed by tapping outside it. Select and Open both get the
            // tapped item, and Cancel only gets the activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Вы хотите выбрать \"" + item.name + "\"?");
            builder.setCancelable(false);
            builder.setPositiveButton("Выбрать", new SelectFileConfirmListener(this, item));
            builder.setNeutralButton("Отмена", new SelectFileCancelListener(this));
            builder.setNegativeButton("Открыть", new SelectFileOpenListener(this, item));
            builder.show();
        } else if(item.type == 2){
            adapter.setFolder(item.path);
        } else if(!showFoldersOnly){
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            // The caller receives the chosen path under the "result" key.
            bundle.putString("result", item.path);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
