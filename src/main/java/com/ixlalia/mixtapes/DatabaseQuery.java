/*
 * Wraps a DBAdapter table named testTable, collecting one row's values before inserting them and
 * reading back one column from a query. The constructor defines the columns Title, Image,
 * AlbumTitle, AlbumUrl and Djs, each text not null, and opens the database, so an instance is
 * ready at once and destroy closes it. Callers add key/value pairs with appendData, then call
 * addRow; rows are removed singly by id or all at once.
 */
package com.ixlalia.mixtapes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class DatabaseQuery{
    
    private DBAdapter database;
    private ArrayList<String> databaseKeys = null;
    private ArrayList<String> databaseKeyOptions = null;
    private ArrayList<String> arrayKeys = null;
    private ArrayList<String> arrayValues = null;
    
    public DatabaseQuery( Context context )
    {
        databaseKeys = new ArrayList<String>();
        databaseKeyOptions = new ArrayList<String>();
        databaseKeys.add( "Title" );
        databaseKeyOptions.add( "text not null" );
        databaseKeys.add( "Image" );
        databaseKeyOptions.add( "text not null" );
        databaseKeys.add( "AlbumTitle" );
        databaseKeyOptions.add( "text not null" );
        databaseKeys.add( "AlbumUrl" );
        databaseKeyOptions.add( "text not null" );
        databaseKeys.add( "Djs" );
        databaseKeyOptions.add( "text not null" );


        database = new DBAdapter( context, "testTable", databaseKeys, databaseKeyOptions );
        database.open();
        
        arrayKeys = new ArrayList<String>();
        arrayValues = new ArrayList<String>();
    }
    
    public void appendData( String key, String value )
    {
        // Keys and values sit in two index-aligned lists that addRow hands to insertEntry
        // together.
        arrayKeys.add( key );
        arrayValues.add( value );
    }
    
    public void removeEntry( String rowId )
    {
        database.removeEntry( rowId );
    }
    
    public void removeAllEntries()
    {
        database.clearTable();
    }
    
    public void addRow()
    {
        database.insertEntry( arrayKeys, arrayValues );
    }
    // Runs the query and returns the value of the selectedKey column from every row
    public ArrayList<String> getData( String[] columns, String where, String whereArgs[], String groupBy, String sortBy, String order, String limit, String selectedKey )
    {
        ArrayList<String> dataArray = new ArrayList<String>();
        
        Cursor cursor = database.getAllEntries( columns, where, whereArgs, groupBy, sortBy, order, limit );
        
        while ( cursor.moveToNext() )
        {
            // selectedKey must be among the columns the query returns; each row adds one string,
            // so three matching rows yield a three-element list.
            dataArray.add( cursor.getString( cursor.getColumnIndex( selectedKey ) ) );
        }
        // The cursor is closed before returning, so the copied strings are all the caller keeps.
        cursor.close();
        
        return dataArray;
    }
    
    
    // Closes the database; call when finished with it.
    public void destroy() throws Throwable
    {
        database.close();
    }
}
