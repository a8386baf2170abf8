/*
 * Keeps purchase records in the MY_TRANSACTION table of the database that RcDbHelperManager
 * returns from getLoginedDatabase. A new record is inserted with COMPLETE_STATUS and TRADE_ID both
 * -1, whatever the TransactionInfo holds; updateTransactionStatus later sets both for the row
 * whose TRANSACTION_ID equals the order id. getUnfinishedTransactions returns the rows whose
 * status is neither 0 nor 1, which includes every row not yet updated. clearInstance drops the
 * cached instance so the next getInstance asks RcDbHelperManager for the database again.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.TransactionInfo;

import java.util.ArrayList;

public class TransactionDao {

	private SQLiteDatabase database;
	private static TransactionDao instance;
	
	public static TransactionDao getInstance(Context context){
		if(null == instance){
			synchronized (TransactionDao.class){
				if(null == instance){
					instance = new TransactionDao(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each call builds a new object; getInstance caches only the first one it creates.
	 */
	public TransactionDao(Context context){
		database = RcDbHelperManager.getInstance(context).getLoginedDatabase();
	}
	
	/**
	 * After this the next getInstance call creates a new object and fetches the logged-in database
	 * again.
	 */
	public void clearInstance(){
        instance=null;
    }
	
	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insertTransaction(TransactionInfo info){
        ContentValues values = toContentValues(info);
        return database.insert("MY_TRANSACTION", null, values);
    }
    
    /**
     * Matches on TRANSACTION_ID, which holds the order id; returns the rows changed, 0 for an
     * unknown order. Setting state to 0 or 1 drops the row from getUnfinishedTransactions.
     */
    public int updateTransactionStatus(int state, int tradeId, String orderId){
        ContentValues values = new ContentValues();
        values.put("COMPLETE_STATUS", state);
        values.put("TRADE_ID", tradeId);
        return database.update("MY_TRANSACTION", values, "TRANSACTION_ID=?", new String[]{orderId});
    }
	
	public ArrayList<TransactionInfo> getUnfinishedTransactions(){
		Cursor cursor = null;
		ArrayList<TransactionInfo> allTrans = new ArrayList<TransactionInfo>();
		TransactionInfo trans;
		try{
		    // A freshly inserted row has status -1 and is returned; a row whose status is NULL is
		    // not, since a comparison with NULL is never true in SQL.
		    cursor = database.query("MY_TRANSACTION", null, 
		    		"COMPLETE_STATUS !=? AND COMPLETE_STATUS !=?", 
		    		new String[]{"0", "1"}, null, null, null);
		    if(null != cursor && cursor.getCount() > 0){
		        while (cursor.moveToNext()){
		            trans = readTransaction(cursor);
		            if (trans != null) {
		            	allTrans.add(trans);
		            }
		        }
		        cursor.close();
		        cursor = null;
		    }
		} catch (Exception e){
		} finally{
		    if (cursor != null && !cursor.isClosed()){
		        cursor.close();
		    }
		}
		return allTrans;
	}

    /**
     * Status and trade id are always written as -1 here, ignoring any values already in info.
     */
    private ContentValues toContentValues(TransactionInfo info) {
        ContentValues values = new ContentValues();
        values.put("TRANSACTION_ID", info.getOrderId());
        values.put("PRODUCT_ID", info.getProductId());
        values.put("SIGNATURE_DATA", info.getSingnatureData());
        values.put("SIGNATURE", info.getSignature());
        values.put("COMPLETE_STATUS", -1);
        values.put("TRADE_ID", -1);
        values.put("PURCHASE_TIME", info.getPurchaseTime());
        return values;
    }

    /**
     * Reads the row the cursor is on; returns null only for a closed cursor.
     */
    private TransactionInfo readTransaction(Cursor cursor) {
        if (cursor.isClosed()) {
            return null;
        }

        String orderId = cursor.getString(cursor.getColumnIndex("TRANSACTION_ID"));
        String productId = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
        String singnatureData = cursor.getString(cursor.getColumnIndex("SIGNATURE_DATA"));
        String signature = cursor.getString(cursor.getColumnIndex("SIGNATURE"));
        int completeStatus = cursor.getInt(cursor.getColumnIndex("COMPLETE_STATUS"));
        int tradeId = cursor.getInt(cursor.getColumnIndex("TRADE_ID"));
        String purchaseTime = cursor.getString(cursor.getColumnIndex("PURCHASE_TIME"));

        TransactionInfo info = new TransactionInfo();
        info.setOrderId(orderId);
        info.setProductId(productId);
        info.setSingnatureData(singnatureData);
        info.setSignature(signature);
        info.setCompleteStatus(completeStatus);
        info.setTradeId(tradeId);
        info.setPurchaseTime(purchaseTime);

        return info;
    }

}
