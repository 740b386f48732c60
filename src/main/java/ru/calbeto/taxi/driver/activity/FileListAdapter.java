package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.FileUtils;

/**
 * The entries of one folder for ActivitySelectFile: ".." first when there is a parent, then the
 * folder's entries by name (only folders in folder mode). Rows use the layout and view ids the
 * activity got in its extras.
 */
class FileListAdapter extends BaseAdapter {
    final Context context;
    final ActivitySelectFile activity;
    final int layoutId;
    final Vector<FileItem> items = new Vector<FileItem>();
    String folder;

    FileListAdapter(Context context, ActivitySelectFile activity, int layoutId, String folder) {
        this.context = context;
        this.activity = activity;
        this.layoutId = layoutId;
        this.folder = folder;
    }

    void setFolder(String folder) {
        this.folder = folder;
        activity.currentFolder = folder;
        items.clear();
        File parent = new File(folder).getParentFile();
        if (parent != null)
            items.add(new FileItem("..", parent.getAbsolutePath(), FileItem.TYPE_FOLDER));
        Vector files = FileUtils.listFiles(folder, activity.showFoldersOnly, null);
        for (int i = 0; i < files.size(); i++) {
            File file = (File) files.elementAt(i);
            items.add(new FileItem(file.getName(), file.getAbsolutePath(),
                    file.isDirectory() ? FileItem.TYPE_FOLDER : FileItem.TYPE_FILE));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        FileItem item = items.elementAt(position);
        TextView text = (TextView) view.findViewById(activity.textViewId);
        if (text != null)
            text.setText(item.name);
        ImageView image = (ImageView) view.findViewById(activity.listImageViewId);
        if (image != null) {
            int icon = item.type == FileItem.TYPE_FOLDER ? activity.folderImageViewId : activity.fileImageViewId;
            if (icon != 0)
                image.setImageResource(icon);
        }
        return view;
    }
}
