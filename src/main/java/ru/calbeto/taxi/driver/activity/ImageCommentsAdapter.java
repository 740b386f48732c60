/*
 * List adapter for photos with comments. Each row is a map with "image" and "comment" keys, and
 * one extra last cell holds an Add button. The click listeners set selectedIndex and then call
 * requestPhoto, which checks the storage permission and opens the source dialog. A loaded bitmap
 * later goes to setPhoto when a row is selected, or to addItem otherwise. Row buttons and comment
 * fields carry their row position as their view id, and the listeners read it back.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.utils.ids.IdGenerator;

class ImageCommentsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list of maps that the listeners read and change directly, so any change must be followed
     * by notifyDataSetChanged for the list to redraw.
     */
    ArrayList items = new ArrayList();
    final ActivityImageWithComments activity;
    private ActivityImageWithComments host;
    /**
     * -1 means the next photo adds a row; a value of 0 or more is the row whose photo is replaced.
     */
    public int selectedIndex=-1;

    /**
     * Both references are kept: activity supplies the inflater, strings and updateSendButton, and
     * host receives showPhotoSourceDialog.
     */
    public ImageCommentsAdapter(ActivityImageWithComments activity, ActivityImageWithComments host) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.host=host;
    }

    /**
     * Without storage write permission, sends a PermissionRequest aimed at
     * ActivityImageWithComments and picks no photo now. With permission, calls
     * host.showPhotoSourceDialog. Errors are only logged.
     */
    void requestPhoto()
    {
        try
        {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                PermissionRequest request=new PermissionRequest(IdGenerator.nextInt(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},activity.getString(R.string.request_permission_for__storage), new String[]{});
                request.target= ActivityImageWithComments.class;
                ReportingToggle.send(request);
            }
            else
            {
                host.showPhotoSourceDialog();
            }
        }
        catch(Exception error)
        {
            ErrorReporter2.logError("Не удалось получить снимок",error);
        }
    }


    //  Установить выбранное изображение
    public void setPhoto(Bitmap photo)
    {
        // A value of -1 or an out-of-range index is ignored. A valid index is reset to -1 after
        // the replacement, so a later photo adds a row instead.
        if ((selectedIndex>=0) && (selectedIndex<items.size()))
        {
            Map map=(Map) items.get(selectedIndex);
            map.put("image",photo);
            selectedIndex=-1;
            notifyDataSetChanged();
        }
    }


    void addItem(Bitmap photo, String comment)
    {
        Map item = new HashMap();
        item.put("image",photo);
        item.put("comment",comment);
        items.add(item);
        notifyDataSetChanged();
        // Lets the activity update its send button once the list has grown.
        activity.updateSendButton();
    }

    public ArrayList getItems()
    {
        return items;
    }

    @Override
    public int getCount() {
        // Example: with 3 photos the list has 4 cells, positions 0 to 2 for rows and 3 for the Add
        // button.
        return items.size() + 1; //  Дополнительная фиктивная ячейка под кнопку
    }

    @Override
    public Object getItem(int position) {
        // The Add cell has no map, so its position returns null.
        return (position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is only the Add cell at position items.size(); every earlier position is type 0,
        // a photo row.
        return position == items.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled views from being reused between photo rows and the Add
        // button.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        ImageCommentViewHolder holder = null;
        int itemType = getItemViewType(position);

        Map item = null;
        // items is read only for photo rows, since the Add position has no map.
        if (itemType!=1)
        {
            item = (Map)items.get(position);
        }

        // New views are built by type; recycled ones take their holder back from the tag.
        if (resultView == null) {
            switch(itemType)
            {
                case 0: {
                    resultView = this.inflater.inflate(R.layout.image_with_comment_item, null);
                    holder = new ImageCommentViewHolder();
                    holder.photoView = (ImageView) resultView.findViewById(R.id.id_iwc_image);
                    holder.commentView = (TextView) resultView.findViewById(R.id.id_iwc_comment);
                    // The focus listener keeps item, the map for the position this view was first
                    // built for.
                    holder.commentView.setOnFocusChangeListener(new CommentFocusListener(this,item));
                    holder.removeButton = resultView.findViewById(R.id.id_iwc_btn_remove);
                    holder.removeButton.setOnClickListener(new RemovePhotoClickListener(this));
                    holder.changeButton = resultView.findViewById(R.id.id_iwc_btn_change);
                    holder.changeButton.setOnClickListener(new ChangePhotoClickListener(this));
                }
                break;
                case 1:
                {
                    resultView = this.inflater.inflate(R.layout.button_app,null);
                    TextView button=(TextView) resultView;
                    button.setText("Добавить");
                    // Raises the button to the app's standard buttons_height dimension.
                    resultView.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.buttons_height));
                    resultView.setOnClickListener(new AddPhotoClickListener(this));
                }
                break;
                default:
                break;
            }

            // The Add cell stores a null tag, so when it is recycled its holder stays null and the
            // binding below is skipped.
            resultView.setTag(holder);

        } else {
            holder = (ImageCommentViewHolder)resultView.getTag();
        }

        // Only photo rows have a holder.
        if (holder!=null)
        {
            holder.photoView.setImageBitmap((Bitmap)((Map)items.get(position)).get("image"));
            holder.commentView.setText((String)((Map)items.get(position)).get("comment"));

            // Position is written into each child's id on every bind, because a recycled row may
            // now show a different position and the listeners read the id as the row index.
            // Example: the row at position 2 gets id 2, so tapping its remove button removes
            // items.get(2).
            holder.commentView.setId(position);
            holder.removeButton.setId(position);
            holder.changeButton.setId(position);
        }

        return resultView;
    }
}
