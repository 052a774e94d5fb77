/*
 * Shows a list of File entries as rows, each with a name, a folder or file icon, a readable size
 * and a last-modified time. A null entry stands for the parent folder and is shown as "..".
 * getView reads the list passed to the constructor by position, so callers must put the parent
 * placeholder in as null.
 */
package com.obsez.android.lib.filechooser.internals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsez.android.lib.filechooser.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DirAdapter extends ArrayAdapter<File> {
    /**
     * Turns last-modified milliseconds into year/month/day followed by 24-hour time with seconds.
     */
    SimpleDateFormat _formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * ArrayAdapter fills R.id.text1 here, so the layout must contain that id.
	 */
	public DirAdapter(Context ctx, List<File> files, int layout) {
		super(ctx, layout, R.id.text1, files);
		m_layout = layout;
		m_entries = files;
	}

    /**
     * tv_id only chooses the text view ArrayAdapter fills; getView still looks up R.id.text1,
     * txt_size and txt_date by their fixed ids.
     */
    public DirAdapter(Context ctx, List<File> files, int layout, int tv_id) {
        super(ctx, layout, tv_id, files);
        m_entries = files;
        m_layout = layout;
    }

	List<File> m_entries;
	int m_layout;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout must be a ViewGroup holding text1, txt_size and txt_date views, because they
        // are dereferenced below without null checks.
        // ArrayAdapter would call toString() on a null entry, so the parent row is inflated here.
        ViewGroup row = (ViewGroup) (m_entries.get(position) == null
                ? LayoutInflater.from(getContext()).inflate(m_layout, parent, false)
                : super.getView(position, convertView,parent));
        if(row == null) return null;

        TextView name = (TextView) row.findViewById(R.id.text1);
        TextView size = (TextView) row.findViewById(R.id.txt_size);
        TextView date = (TextView) row.findViewById(R.id.txt_date);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        
        File file = m_entries.get(position);
        // The parent row is always newly inflated, not recycled, so leaving size and date unset
        // keeps the layout's defaults rather than text from an earlier row.
        if (file == null) { //parent folder
            name.setText("..");
            name.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_folder), null, null, null);
        } else if (file.isDirectory()) { //directory
            name.setText(m_entries.get(position).getName());
            name.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_folder), null, null, null);
            // The size is cleared so a recycled row that held a file does not keep that file's
            // size.
            size.setText("");
            date.setText(this._formatter.format(new Date(file.lastModified())));
        } else {
            name.setText(m_entries.get(position).getName());
            name.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_file), null, null, null);
            size.setText(FileUtil.getReadableFileSize(file.length()));
            date.setText(this._formatter.format(new Date(file.lastModified())));
        }
        return row;
    }
}
