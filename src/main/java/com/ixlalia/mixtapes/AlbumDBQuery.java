/*
 * Wraps a DBAdapter table named albumTable with four required text columns: Image, Title, Djs and
 * Url. The table is opened in the constructor and closed by destroy. A row is built by calling
 * appendData once per column and then addRow, which passes the pending key and value lists to
 * insertEntry. getData runs a query and returns one column's values as strings, in cursor order.
 */
package com.ixlalia.mixtapes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AlbumDBQuery {
    
    private DBAdapter database = null;
    private ArrayList<String> databaseKeys = null;
    private ArrayList<String> databaseKeyOptions = null;
    
    private ArrayList<String> arrayKeys = null;
    private ArrayList<String> arrayValues = null;

    /**
     * Constructor for AlbumDBQuery
     * @param baseContext
     *              parent context
     */
    public AlbumDBQuery(Context baseContext){
        databaseKeys = new ArrayList<String>();
        databaseKeyOptions = new ArrayList<String>();
        
        databaseKeys.add("Image");
        // databaseKeys and databaseKeyOptions are parallel: index i pairs a column name with its
        // column constraint.
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Title");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Djs");
        databaseKeyOptions.add("text not null");
        databaseKeys.add("Url");
        databaseKeyOptions.add("text not null");
       

        // Opened immediately, so the object can be used as soon as it is constructed.
        database = new DBAdapter(baseContext, "albumTable", databaseKeys, databaseKeyOptions);
        database.open();
        
        arrayKeys = new ArrayList<String>();
        arrayValues = new ArrayList<String>();
        
    }
    
    /**
     * Append data to arrays. Call this before addRow()
     * @param key
     *              key of data to add to database
     * @param value
     *              value of data to add to database
     */
    public void appendData(String key, String value){
        // Keys and values are paired by position. Nothing in this class clears the pending lists,
        // so pairs appended for one addRow are still present for later calls.
        arrayKeys.add(key);
        arrayValues.add(value);
    }
    
    public void removeEntry(String key){
        database.removeEntry(key);
    }
    
    public void removeAllEntries(){
        database.clearTable();
    }
    
    /**
     * Add row with appended data. See appendData
     */
    public void addRow(){
        database.insertEntry(arrayKeys, arrayValues);
    }

    /**
     * Return ArrayList of Strings of certain columns and rows data, used in ListView
     * @param columns
     * @param where
     * @param args
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @param column
     *              column whose values are returned
     * @return
     */

    public ArrayList<String> getData(String[] columns, String where, String[] args, String groupBy, String having, String orderBy, String limit, String column){
        
        ArrayList<String> dataList = new ArrayList<String>();
        
        Cursor c = database.getAllEntries(columns, where, args, groupBy, having, orderBy, limit);
        
        // moveToNext starts from before the first row, so an empty result yields an empty list.
        while(c.moveToNext()){
            
            // column must be one of the returned columns, because getColumnIndex gives -1 for a name
            // that is not in the cursor.
            dataList.add(c.getString(c.getColumnIndex(column)));
        
        }
        c.close();
    
        return dataList; 
    
    }
    public void destroy() throws Throwable{
    database.close();
}
}
