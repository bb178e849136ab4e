/*
 * Builds and looks up the image records behind chat image messages. Each class here is a lazily
 * created singleton over the generic DaoHelper: it gets its DAO from DaoMasterHelper, and resetDao
 * drops the instance so the next getInstance call builds a new one. Lookups and deletes filter on
 * the message local id. createImgInfo and createGIFImgInfo copy or shrink a source file into the
 * image directory, make a 100x100 JPEG thumbnail from the stored copy and return an RXImgInfo
 * holding only the file names. These two methods do not insert the record; the caller must store
 * it.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.DeviceUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfo;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfoDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 聊天图片管理数据库
 */

public class DBRXImgInfoTools extends DaoHelper<RXImgInfo> {

    private DBRXImgInfoTools() {
    }

    private static volatile DBRXImgInfoTools mInstance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock is taken only while the field is still null.
     */
    public static DBRXImgInfoTools getInstance() {
        if (mInstance == null) {
            synchronized (DBRXImgInfoTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXImgInfoTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXImgInfo.class);
    }

    @Override
    protected void resetDao() {
        // Only the singleton reference is cleared, so the next getInstance call constructs a fresh
        // helper.
        mInstance = null;
    }

    /**
     * 根据消息localID查询插入图片信息
     */
    public RXImgInfo getImgInfo(String msgLocalId) {
        // If several rows share the id, only the first one returned is used. The method returns
        // null when no row matches.
        List<RXImgInfo> query = query(RXImgInfoDao.Properties.MsgLocalId.eq(msgLocalId));
        if(query !=null && query.size() > 0 ){
            return query.get(0);
        }
        return null;
    }
    
    /**
     * 根据消息localID查询删除图片信息
     */
    public void delImgInfo(String msgLocalId) {
        List<RXImgInfo> query = query(RXImgInfoDao.Properties.MsgLocalId.eq(msgLocalId));
        if(query !=null && query.size() > 0 ){
            // Every matching row is removed, not just the first.
            delete(query);
        }
    }

    /**
     * 构造图片消息管理实体model
     */
    public void buildEntity(RXImgInfo entity,Cursor query) {
        // readEntity fills the entity from the cursor starting at column 0, so the cursor's
        // columns must follow the DAO's column order. If the DAO is of another type, the entity is
        // left untouched.
        if (dao instanceof RXImgInfoDao ) {
            RXImgInfoDao imgDao = (RXImgInfoDao) dao;
            imgDao.readEntity(query,entity,0);
        }
    }

    /**
     * 创建本地的图片并同时创建本地图片缩略
     */
    public RXImgInfo createImgInfo(String originPath) {

        if(!FileUtils.checkFile(originPath)){
            return null;
        }

        // Returns null before any file is written when the image directory is unavailable.
        if (FileAccessor.getImagePathName() == null) {
            // 创建图片目录失败
            return null;
        }

        int degree = 0;
        // The rotation angle is read only on non-Xiaomi devices. On those devices degree stays 0
        // and the rotation step below is skipped.
        if (!DeviceUtils.isXiaomiDevices()) {
            degree = DemoUtils.getBitmapDegrees(originPath);
        }
        // 创建本地图片名称
        String newFileName = DemoUtils.md5(System.currentTimeMillis() + originPath);
        String mFullName = newFileName + ".jpg";

        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "original img path = " + originPath);
        BitmapFactory.Options bounds = DemoUtils.getBitmapOptions(originPath);
        String newFilePaht = FileAccessor.getImagePathName().getAbsolutePath();

        // When this preference is true, the source is copied byte for byte whatever its size or
        // dimensions.
        boolean originalImg = ECPreferences.getSharedPreferences().getBoolean("ISLOCALPHOTO",false);

        if(originalImg){
            FileUtils.copyFile(newFilePaht, newFileName, ".jpg", FileUtils.readFlieToByte(originPath, 0, FileUtils.decodeFileLength(originPath)));
        }else{
            // Shrinks when the file exceeds 204800 bytes or either side exceeds 960 px. For
            // example, a 150 KB 1200x800 image is shrunk, while a 150 KB 800x600 image is copied
            // as is. If bounds is null, only the size decides.
            if (FileUtils.decodeFileLength(originPath) > 204800 || (null != bounds && (bounds.outHeight > 960 || bounds.outWidth > 960))) {
                // 生成小图片并拷贝到会话存储目录
                File fullPath = new File(newFilePaht);
                if (!fullPath.exists()) {
                    fullPath.mkdirs();
                }
                // Scales to fit 612x816 as JPEG at quality 80 under the bare hashed name. Any
                // failure aborts the whole call with null.
                if (!DemoUtils.createThumbnailFromOrig(originPath, 612, 816, Bitmap.CompressFormat.JPEG, 80, FileAccessor.getImagePathName().getAbsolutePath(), newFileName)) {
                    // 生成缩略图失败
                    return null;
                }

                // Appends .jpg to the scaled file so it matches the name used for rotation, the
                // thumbnail and BigImgPath.
                FileAccessor.renameTo(newFilePaht + File.separator, newFileName, mFullName);
            } else {
                FileUtils.copyFile(newFilePaht, newFileName, ".jpg", FileUtils.readFlieToByte(originPath, 0, FileUtils.decodeFileLength(originPath)));
            }
        }

        // 拍照时是否被旋转了
        if (degree != 0) {
            // Rotates the stored copy and writes it back under the same name, so the thumbnail
            // below is made from the upright image.
            boolean bresult = DemoUtils.rotateCreateBitmap(newFilePaht + File.separator + mFullName, degree, Bitmap.CompressFormat.JPEG, newFilePaht, mFullName);
            if (!bresult) {
                return null;
            }
        }

        // 生成缩略图并保存到本地
        String newFileName2 = DemoUtils.md5(newFileName + System.currentTimeMillis());
        File fullPathMmThumb = new File(newFilePaht);
        if (!fullPathMmThumb.exists()) {
            fullPathMmThumb.mkdirs();
        }
        if (!DemoUtils.createThumbnailFromOrig(newFilePaht + File.separator + mFullName, 100, 100, Bitmap.CompressFormat.JPEG, 60, newFilePaht, newFileName2)) {
            return null;
        }

        RXImgInfo rxImgInfo = new RXImgInfo();
        rxImgInfo.setBigImgPath(mFullName);
        rxImgInfo.setThumbImgPath(newFileName2);
        rxImgInfo.setCreateTime(DateUtil.getCurrentTime());
        // TotalLen is the length of the source file at originPath, read again here.
        rxImgInfo.setTotalLen(FileUtils.decodeFileLength(originPath));
        rxImgInfo.setOriginalImg(originalImg);

        LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"insert: compress img size = " + rxImgInfo.getTotalLen());

        return rxImgInfo;
    }
    
    
    /**
     * GIF variant: no size check, scaling or rotation. The bytes are copied under a .gif name, a
     * 100x100 JPEG thumbnail is made, and the result is flagged isGif without setting originalImg.
     */
    public RXImgInfo createGIFImgInfo(String originPath) {

        if(!FileUtils.checkFile(originPath)){
            return null;
        }

        if (FileAccessor.getImagePathName() == null) {
            // 创建图片目录失败
            return null;
        }
        
        String newFileName = DemoUtils.md5(System.currentTimeMillis() + originPath);
        String mFullName = newFileName + ".gif";

        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "original img path = " + originPath);
        
        String newFilePaht = FileAccessor.getImagePathName().getAbsolutePath();
        FileUtils.copyFile(newFilePaht, newFileName, ".gif", FileUtils.readFlieToByte(originPath, 0, FileUtils.decodeFileLength(originPath)));

        String newFileName2 = DemoUtils.md5(newFileName + System.currentTimeMillis());
        File fullPathMmThumb = new File(newFilePaht);
        if (!fullPathMmThumb.exists()) {
            fullPathMmThumb.mkdirs();
        }
        if (!DemoUtils.createThumbnailFromOrig(newFilePaht + File.separator + mFullName, 100, 100, Bitmap.CompressFormat.JPEG, 60, newFilePaht, newFileName2)) {
            return null;
        }
        
        RXImgInfo rxImgInfo = new RXImgInfo();
        rxImgInfo.setBigImgPath(mFullName);
        rxImgInfo.setThumbImgPath(newFileName2);
        rxImgInfo.setCreateTime(DateUtil.getCurrentTime());
        rxImgInfo.setTotalLen(FileUtils.decodeFileLength(originPath));
        rxImgInfo.setIsGif(true);
        
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"insert: compress img size = " + rxImgInfo.getTotalLen());
        
        return rxImgInfo;
    }
    
}
