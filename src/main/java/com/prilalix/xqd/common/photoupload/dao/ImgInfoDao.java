/*
 * Reads and writes rows of the ImgInfo table that PhotoDbHelper creates, one row per stored image
 * with its paths, group, sign and upload progress. Both database handles are opened once, when the
 * DAO is built, and every method shares them. Query methods map each row into an UploadPackage by
 * column position, so they depend on the column order of the create statement. Updates match rows
 * by filesign, and lookups go by _id, filesign, group_gid or picname. Most failures are caught and
 * turned into empty, null or false results rather than exceptions.
 */
package com.prilalix.xqd.common.photoupload.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgInfoDao extends DbHelperHolder{

	/**
	 * Field initializers run after super(context), so getDbHelper already returns the
	 * PhotoDbHelper here, and the database is opened in the constructor rather than on the first
	 * query.
	 */
	SQLiteDatabase readableDb  = getDbHelper().getReadableDatabase();
	SQLiteDatabase writableDb  = getDbHelper().getWritableDatabase();
 
	public ImgInfoDao(Context context) {
		super(context);
	}
	
	
	/**
	 * Returns rows that match both picname and group_gid and whose preview file still exists. Rows
	 * whose file is gone are deleted by their filesign along the way and left out of the list.
	 */
	public List<UploadPackage> listByPicNameAndGroup(String picname, String group_gid) {
		List<UploadPackage> imglst= new ArrayList<UploadPackage>();
		
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery("select * from ImgInfo where picname=? and group_gid=?", new String[] { picname, group_gid });
			
			while (cursor.moveToNext()) {
				UploadPackage imgbean = new UploadPackage();
				// Columns are read by position in create order: 0 _id, 1 phoneno, 2 uploadpath, 3
				// preview_path, 4 uploadstatus, 5 type, 6 picname, 7 group_gid, 8 img_gid, 9
				// filesign, 10 filesize, 11 package_size, 12 package_count, 13 succ_package_count,
				// 14 thread_count, 15 imgtype, 16 thumbnailPath. Each setter takes the next one,
				// so setChunkSign gets phoneno and setChunkPath gets thumbnailPath.
				int i = 0;
				
				imgbean.setIndex(cursor.getInt(i++));
				imgbean.setChunkSign(cursor.getString(i++));
				imgbean.setUploadUrl(cursor.getString(i++));
				imgbean.setChunkName(cursor.getString(i++));
				imgbean.setOffset(cursor.getInt(i++));
				imgbean.setPackageNumber(cursor.getInt(i++));
				imgbean.setGid(cursor.getString(i++));
				imgbean.setUploadKey(cursor.getString(i++));
				imgbean.setServerGid(cursor.getString(i++));
				imgbean.setTaskSign(cursor.getString(i++));
				imgbean.setSentSize(cursor.getInt(i++));
				imgbean.setBlockSize(cursor.getInt(i++));
				imgbean.setRetryCount(cursor.getInt(i++));
				imgbean.setFailCount(cursor.getInt(i++));
				imgbean.setTotalChunks(cursor.getInt(i++));
				imgbean.setFileFormat(cursor.getString(i++));
				imgbean.setChunkPath(cursor.getString(i++));
				
				log("getListImgInfoByName>>" + cursor.getInt(0));
				log("01>>" + cursor.getString(1));
				log("02>>" + cursor.getString(2));
				log("03>>" + cursor.getString(3));
				// Index 3 is preview_path and index 9 is filesign, the same values the mapping
				// above stores through setChunkName and setTaskSign.
				String preview_path = cursor.getString(3);
				String filesign = cursor.getString(9);
				
				// drop records whose preview file no longer exists
				File file = new File(preview_path);
				if(!file.isFile()){
					// The delete removes every row with this filesign, not only the current one.
					deleteByFileSign(filesign);
					continue;
				}

				
				log("04>>" + cursor.getInt(4));
				log("05>>" + cursor.getInt(5));
				log("06>>" + cursor.getString(6));
				log("07>>" + cursor.getString(7));
				log("08>>" + cursor.getString(8));
				log("09>>" + cursor.getString(9));
				log("10>>" + cursor.getString(10));
				log("11>>" + cursor.getInt(11));
				log("12>>" + cursor.getInt(12));
				log("13>>" + cursor.getInt(13));
				log("14>>" + cursor.getInt(14));

				imglst.add(imgbean);
			}

		} catch (Exception e) {
			// Any failure stops the scan, and the caller still gets the partly filled list, never
			// null.
			e.printStackTrace();// ////输出错误信息
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imglst;
	}

	/**
	 * Inserts one row, and columns not listed take their defaults: uploadstatus starts at 0,
	 * package_size at 1024, thread_count at 1, and img_gid stays null until updateUploadInfo runs.
	 * A null phoneno breaks the not-null rule, and that failure is swallowed, so nothing is
	 * inserted and the caller is not told.
	 */
	public void insertImgInfo(String phoneno, int type, String uploadpath, String preview_path, String thumbnailPath, String group_gid, String picname, String filesign,
			int filesize,String imgtype) {
		try {
			log("add");
			writableDb.execSQL(
					"insert into ImgInfo(phoneno,type,uploadpath,preview_path,thumbnailPath,group_gid,picname,filesign,filesize,imgtype)" + " values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { phoneno, type, uploadpath, preview_path,thumbnailPath, group_gid, picname, filesign,filesize,imgtype });
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Stores the server-side gid and the chunk figures on every row with this filesign. Errors are
	 * swallowed as in insertImgInfo.
	 */
	public void updateUploadInfo(String filesign, String img_gid, int package_size, int package_count, int succ_package_count) {
		try {
			log("updateUploadInfo");
			writableDb.execSQL("update ImgInfo set img_gid=?,package_size=?, package_count=?,succ_package_count=?" + " where filesign=?",
					new Object[] { img_gid, package_size, package_count, succ_package_count, filesign });
		} catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * Returns false when no row has this filesign or when the update throws, and true otherwise.
	 * The existence check goes through findByFileSign, which catches its own query errors and
	 * returns null, so a failed lookup also reads as false.
	 */
	public  boolean  updateUploadStatus(String  filesign,int uploadstatus) {
		boolean returnFlag = true;
		try {
			log("updateUploadSuc");
			UploadPackage pkg=findByFileSign(filesign);
			if(pkg==null){
				return false;
			}else{
				writableDb.execSQL("update ImgInfo set uploadstatus=? where filesign=?",
						new Object[] { uploadstatus, filesign });
				
			}
		} catch (Exception e) {
			e.toString();
			returnFlag=false;
		}
		
		return returnFlag;
	}

	/**
	 * Same check and result as updateUploadStatus, but the same statement also stores the count of
	 * chunks sent successfully, so both columns change together.
	 */
	public  boolean  updateUploadSuccess(String  filesign,int succ_package_count,int uploadstatus) {
		boolean returnFlag = true;
		try {
			log("updateUploadSuc");
			UploadPackage pkg=findByFileSign(filesign);
			if(pkg==null){
				return false;
			}else{
				writableDb.execSQL("update ImgInfo set succ_package_count=?,uploadstatus=? where filesign=?",
						new Object[] { succ_package_count,uploadstatus, filesign });
				
			}
		} catch (Exception e) {
			e.toString();
			returnFlag=false;
		}
		
		return returnFlag;
	}


	/**
	 * Returns the first row with this filesign, mapped the same way as the lists, or null when
	 * there is none or the query fails.
	 */
	public UploadPackage findByFileSign(String filesign) {
		UploadPackage imgbean = null;
		log("ImgInfoBean");
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery("select * from ImgInfo where filesign=?", new String[] { filesign });
			if (cursor.moveToFirst()) {
				imgbean = new UploadPackage();
				int i = 0;
				
				imgbean.setIndex(cursor.getInt(i++));
				imgbean.setChunkSign(cursor.getString(i++));
				imgbean.setUploadUrl(cursor.getString(i++));
				imgbean.setChunkName(cursor.getString(i++));
				imgbean.setOffset(cursor.getInt(i++));
				imgbean.setPackageNumber(cursor.getInt(i++));
				imgbean.setGid(cursor.getString(i++));
				imgbean.setUploadKey(cursor.getString(i++));
				imgbean.setServerGid(cursor.getString(i++));
				imgbean.setTaskSign(cursor.getString(i++));
				imgbean.setSentSize(cursor.getInt(i++));
				imgbean.setBlockSize(cursor.getInt(i++));
				imgbean.setRetryCount(cursor.getInt(i++));
				imgbean.setFailCount(cursor.getInt(i++));
				imgbean.setTotalChunks(cursor.getInt(i++));
				imgbean.setFileFormat(cursor.getString(i++));
				imgbean.setChunkPath(cursor.getString(i++));
				
				
				log("14>>" + cursor.getInt(14));
			}
		} catch (Exception e) {
			e.printStackTrace();// ////输出错误信息
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imgbean;
	}

	public UploadPackage findById(int dbid) {
		
		log("getImgInfoByGroupGid");
		UploadPackage imgbean = null;
		// A value of -1 is treated as no id, so the method returns null without touching the
		// database.
		if(dbid==-1){
			return imgbean;
		}
		Cursor cursor = null;
		try {
			// The int is bound as text, and SQLite applies numeric affinity to it when comparing
			// with the integer _id column, so it still matches.
			cursor = readableDb.rawQuery("select * from ImgInfo where _id=?", new String[] { dbid+"" });
			if (cursor.moveToFirst()) {
				imgbean = new UploadPackage();
				
				int i = 0;
				imgbean.setIndex(cursor.getInt(i++));
				imgbean.setChunkSign(cursor.getString(i++));
				imgbean.setUploadUrl(cursor.getString(i++));
				imgbean.setChunkName(cursor.getString(i++));
				imgbean.setOffset(cursor.getInt(i++));
				imgbean.setPackageNumber(cursor.getInt(i++));
				imgbean.setGid(cursor.getString(i++));
				imgbean.setUploadKey(cursor.getString(i++));
				imgbean.setServerGid(cursor.getString(i++));
				imgbean.setTaskSign(cursor.getString(i++));
				imgbean.setSentSize(cursor.getInt(i++));
				imgbean.setBlockSize(cursor.getInt(i++));
				imgbean.setRetryCount(cursor.getInt(i++));
				imgbean.setFailCount(cursor.getInt(i++));
				imgbean.setTotalChunks(cursor.getInt(i++));
				imgbean.setFileFormat(cursor.getString(i++));
				imgbean.setChunkPath(cursor.getString(i++));
				
				
				
				log("getImgInfoByGroupGid>>" + cursor.getInt(0));
				log("01>>" + cursor.getString(1));
				log("02>>" + cursor.getString(2));
				log("03>>" + cursor.getString(3));
				log("04>>" + cursor.getInt(4));
				log("05>>" + cursor.getInt(5));
				log("06>>" + cursor.getString(6));
				log("07>>" + cursor.getString(7));
				log("08>>" + cursor.getString(8));
				log("09>>" + cursor.getString(9));
				log("10>>" + cursor.getString(10));
				log("11>>" + cursor.getInt(11));
				log("12>>" + cursor.getInt(12));
				log("13>>" + cursor.getInt(13));
				log("14>>" + cursor.getInt(14));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imgbean;
	}

	/**
	 * Returns the first row of the group still at uploadstatus 0, the value new rows get by
	 * default, or null when none is pending. With no ORDER BY, SQLite decides which pending row
	 * comes first.
	 */
	public UploadPackage findPendingByGroupGid(String group_gid) {
		
		log("getImgInfoByGroupGid");
		UploadPackage imgbean = null;
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery("select * from ImgInfo where group_gid=? and uploadstatus =0", new String[] { group_gid });
			if (cursor.moveToFirst()) {
				imgbean = new UploadPackage();
				
				int i = 0;
				imgbean.setIndex(cursor.getInt(i++));
				imgbean.setChunkSign(cursor.getString(i++));
				imgbean.setUploadUrl(cursor.getString(i++));
				imgbean.setChunkName(cursor.getString(i++));
				imgbean.setOffset(cursor.getInt(i++));
				imgbean.setPackageNumber(cursor.getInt(i++));
				imgbean.setGid(cursor.getString(i++));
				imgbean.setUploadKey(cursor.getString(i++));
				imgbean.setServerGid(cursor.getString(i++));
				imgbean.setTaskSign(cursor.getString(i++));
				imgbean.setSentSize(cursor.getInt(i++));
				imgbean.setBlockSize(cursor.getInt(i++));
				imgbean.setRetryCount(cursor.getInt(i++));
				imgbean.setFailCount(cursor.getInt(i++));
				imgbean.setTotalChunks(cursor.getInt(i++));
				imgbean.setFileFormat(cursor.getString(i++));
				imgbean.setChunkPath(cursor.getString(i++));
				
				
				
				log("getImgInfoByGroupGid>>" + cursor.getInt(0));
				log("01>>" + cursor.getString(1));
				log("02>>" + cursor.getString(2));
				log("03>>" + cursor.getString(3));
				log("04>>" + cursor.getInt(4));
				log("05>>" + cursor.getInt(5));
				log("06>>" + cursor.getString(6));
				log("07>>" + cursor.getString(7));
				log("08>>" + cursor.getString(8));
				log("09>>" + cursor.getString(9));
				log("10>>" + cursor.getString(10));
				log("11>>" + cursor.getInt(11));
				log("12>>" + cursor.getInt(12));
				log("13>>" + cursor.getInt(13));
				log("14>>" + cursor.getInt(14));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imgbean;
	}
	
	
	/**
	 * Unlike updateUploadStatus, it skips the existence check and reports nothing; an unknown
	 * filesign simply changes no rows.
	 */
	public void updateStatusByFileSign(String filesign,int uploadstatus) {
		try {
			writableDb.execSQL("update ImgInfo set uploadstatus=? where filesign=?", new Object[]{uploadstatus, filesign});
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Returns every row of the group with no preview-file check and no deletions, so unlike
	 * listByPicNameAndGroup it can include rows whose files are gone.
	 */
	public List<UploadPackage> queryByGroupGid(String group_gid) {
		List<UploadPackage> imglst = new ArrayList<UploadPackage>();
		log("getListImgInfo group_gid:" + group_gid);
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery("select * from ImgInfo where group_gid=?", new String[] { group_gid });
			while (cursor.moveToNext()) {
				UploadPackage imgbean = new UploadPackage();
				int i = 0;
				
				imgbean.setIndex(cursor.getInt(i++));
				imgbean.setChunkSign(cursor.getString(i++));
				imgbean.setUploadUrl(cursor.getString(i++));
				imgbean.setChunkName(cursor.getString(i++));
				imgbean.setOffset(cursor.getInt(i++));
				imgbean.setPackageNumber(cursor.getInt(i++));
				imgbean.setGid(cursor.getString(i++));
				imgbean.setUploadKey(cursor.getString(i++));
				imgbean.setServerGid(cursor.getString(i++));
				imgbean.setTaskSign(cursor.getString(i++));
				imgbean.setSentSize(cursor.getInt(i++));
				imgbean.setBlockSize(cursor.getInt(i++));
				imgbean.setRetryCount(cursor.getInt(i++));
				imgbean.setFailCount(cursor.getInt(i++));
				imgbean.setTotalChunks(cursor.getInt(i++));
				imgbean.setFileFormat(cursor.getString(i++));
				imgbean.setChunkPath(cursor.getString(i++));
				
				log("getListImgInfo>>" + cursor.getInt(0));
				log("01>>" + cursor.getString(1));
				log("02>>" + cursor.getString(2));
				log("03>>" + cursor.getString(3));
				log("04>>" + cursor.getInt(4));
				log("05>>" + cursor.getInt(5));
				log("06>>" + cursor.getString(6));
				log("07>>" + cursor.getString(7));
				log("08>>" + cursor.getString(8));
				log("09>>" + cursor.getString(9));
				log("10>>" + cursor.getString(10));
				log("11>>" + cursor.getInt(11));
				log("12>>" + cursor.getInt(12));
				log("13>>" + cursor.getInt(13));
				log("14>>" + cursor.getInt(14));

				imglst.add(imgbean);
			}

		} catch (Exception e) {
			e.printStackTrace();// ////输出错误信息
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return imglst;
	}


	/**
	 * This is not wrapped in try, so database errors reach the caller. SQLite matches table names
	 * without regard to case, so imgInfo refers to the ImgInfo table.
	 */
	public void deleteByFileSign(String filesign){
		writableDb.execSQL("delete from imgInfo where filesign=?",
				new String[]{filesign});
	}

	/**
	 * Removes all rows of the group, and errors propagate as in deleteByFileSign.
	 */
	public void deleteByGroupGid(String group_gid){
		writableDb.execSQL("delete from imgInfo where group_gid=?",
				new String[]{group_gid});
	}

	
	/**
	 * The body is empty, so every log call above prints nothing, though its arguments, including
	 * the cursor reads, are still evaluated.
	 */
	public void log(String message){
	}
}
