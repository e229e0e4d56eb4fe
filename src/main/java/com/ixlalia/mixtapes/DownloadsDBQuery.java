package com.ixlalia.mixtapes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Wraps the "downloadTable" table, which has five text columns, all declared not null. A row is
 * built one column at a time with appendData and written with addRow.
 */
public class DownloadsDBQuery
{
    private DBAdapter database;

    private ArrayList<String> databaseKeys=null;
    private ArrayList<String> databaseKeyOptions=null;

    private ArrayList<String> arrayKeys=null;
    private ArrayList<String> arrayValues=null;

    public DownloadsDBQuery(Context context)
    {
        databaseKeys=new ArrayList<String>();
        databaseKeyOptions=new ArrayList<String>();

        databaseKeys.add("Title");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Image");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Album_Title");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Djs");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("File_Location");
        databaseKeyOptions.add("text not null");

        // The key and option lists are matched by position, so each added column must append to
        // both.
        database=new DBAdapter(context, "downloadTable", databaseKeys, databaseKeyOptions);
        database.open();
        arrayKeys=new ArrayList<String>();
        arrayValues=new ArrayList<String>();
    }

    // Method to store the value that needs to be added to the database in an array
    public void appendData(String key, String value)
    {
        // The pending key and value lists are never cleared here, so a second addRow sends the
        // earlier pairs again, together with any added since.
        arrayKeys.add(key);
        arrayValues.add(value);
    }

    // Method to delete row of data that matches a single key value
    public void removeEntry(String rowId)
    {
        database.removeEntry(rowId);
    }

    public void removeAllEntries()
    {
        database.clearTable();
    }

    // Method to add Row that was appended into the array
    public void addRow()
    {
        database.insertEntry(arrayKeys, arrayValues);
    }

    /****************************** Data Query **************************************/
    // Method to get the values of one column from the matching rows of the database table
    public ArrayList<String> getData(String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, String having, String orderBy, String limit, String key)
    {
        ArrayList<String> dataList=new ArrayList<String>();
        Cursor cursor;

        // The arguments are passed on unchanged to the query; only the column named by key is
        // collected, one string per row.
        cursor = database.getAllEntries(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        // Iterate over the cursor to get the data stored in the database to the Array List
        while(cursor.moveToNext())
        {
            // If key is not among the returned columns, getColumnIndex gives -1 and reading that
            // column fails.
            dataList.add(cursor.getString(cursor.getColumnIndex(key)));
        }
        cursor.close();

        return dataList;
    }

    public void destroy() throws Throwable{
        database.close();
    }
}
