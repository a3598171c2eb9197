/*
 * Fills list rows for a game list from a database cursor. The constructor picks "ru" or "en" once
 * from the default locale's display language. getView moves the cursor to the row, shows column 2
 * (ru) or 1 (en) as the title and column 5 as the second text. Column 4 names a SharedPreferences
 * file that decides whether the status icon shows and which drawable it uses.
 */
package ru.mirovo.canva;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class NewListAdapter extends BaseAdapter {

	private Context context;
    private LayoutInflater lInflater;
    private Cursor cursor;
    private String currentLocale = "en";
    /**
     * The locale is read only here, so a later language change does not reach an existing adapter.
     */
    NewListAdapter(Context context,  Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Locale.getDefault().getDisplayLanguage().equals("русский"))
        {
        	currentLocale = "ru";
        }
        else {
        	currentLocale = "en";
        }
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return cursor.getCount();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
    	// Only moves the cursor; getView calls this for that side effect before reading columns.
    	cursor.moveToPosition(position);
        return null;
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
    	cursor.moveToPosition(position);
        // Column 0 of the current row serves as the item id.
        return cursor.getLong(0);
    }
    
    public void swapCursor(Cursor newCursor) {

        // The old cursor is closed before the swap, so nothing else may keep using it; observers
        // are not notified here.
        cursor.close();

        cursor = newCursor;
    }
    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // A recycled view keeps the previous row's content, so the title, second text and icon
            // state below are set again for every row.
            view = lInflater.inflate(R.layout.gamelistitem, parent, false);
        }

        this.getItem(position);
        // заполняем View в пункте списка данными из курсора
        if (currentLocale == "ru") 
        {
        	((TextView) view.findViewById(R.id.gamelistitemtextview2)).setText(cursor.getString(2));
        }
        if (currentLocale == "en")
        {
        	((TextView) view.findViewById(R.id.gamelistitemtextview2)).setText(cursor.getString(1));	
    	}
        
        ((TextView) view.findViewById(R.id.gamelistitemtextview1)).setText(cursor.getString(5));   
        SharedPreferences sPref = context.getSharedPreferences(cursor.getString(4), Context.MODE_PRIVATE);
        // The icon shows only when the preference file named by column 4 holds a key with that
        // same name; otherwise it is INVISIBLE, so the space is still kept.
        if (sPref.contains(cursor.getString(4))==true)
        {
        	((ImageView) view.findViewById(R.id.imageView1)).setVisibility(View.VISIBLE);
        	sPref = context.getSharedPreferences(cursor.getString(4), Context.MODE_PRIVATE);
            // A missing key counts as false, so the row shows the edited drawable.
            if (sPref.getBoolean("ru.mirovo.canva.GameCompleate", false) == true)
            {
            	((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.check);
            }
            else
            {
            	((ImageView) view.findViewById(R.id.imageView1)).setImageResource(R.drawable.edited);
            }
        }
        else
        {
        	((ImageView) view.findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
        }
        
        return view;
    }
}
