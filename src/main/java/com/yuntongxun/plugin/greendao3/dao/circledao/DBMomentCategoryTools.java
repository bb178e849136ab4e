/*
 * Stores and lists moment categories (id, name, image URL) through one shared, lazily created
 * instance whose DAO comes from DaoMasterHelper; resetDao clears that instance so the next
 * getInstance call builds a new one.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;

import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentCategory;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentCategoryDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 朋友圈类别
 */
public class DBMomentCategoryTools extends DaoHelper<MomentCategory> {

    public static DBMomentCategoryTools instance;

    public static DBMomentCategoryTools getInstance() {
        if (instance == null) {
            instance = new DBMomentCategoryTools();
        }
        return instance;
    }

    @Override
    public AbstractDao<MomentCategory, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(MomentCategory.class);
    }

    @Override
    public void resetDao() {
        instance = null;
    }

    /**
     * 批量插入朋友圈话题
     */
    public void insertMomentCategory(List<MomentCategory> categories) {
        if (dao == null) {
            return;
        }
        // Each category goes through the inherited insert with true as its second argument, one
        // row at a time; an empty list inserts nothing.
        for (MomentCategory circleCategory : categories) {
            insert(circleCategory, true);
        }
    }

    /**
     * 查询所有朋友圈话题
     */
    public List<MomentCategory> getAllMomentCategory() {
        List<MomentCategory> result = new ArrayList<MomentCategory>();
        if (dao == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            // Column order sets the cursor indices below: id 0, name 1, image URL 2. There is no
            // ORDER BY, so rows come back in whatever order SQLite returns them.
            builder.append("SELECT CIRCLE_CATEGORY.").append(MomentCategoryDao.Properties.Id.columnName)
                    .append(",CIRCLE_CATEGORY.").append(MomentCategoryDao.Properties.Name.columnName)
                    .append(",CIRCLE_CATEGORY.").append(MomentCategoryDao.Properties.ImgUrl.columnName)
                    .append(" FROM CIRCLE_CATEGORY");
            cursor = dao.getSession().getDatabase().rawQuery(builder.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int i = -1;
                    MomentCategory category = new MomentCategory();
                    category.setId(cursor.getLong(++i));
                    category.setName(cursor.getString(++i));
                    category.setImgUrl(cursor.getString(++i));
                    result.add(category);
                }
            }
        } catch (Exception e) {
            // Any failure returns the categories read so far; the finally block still closes the
            // cursor.
            return result;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
