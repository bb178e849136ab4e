package com.yuntongxun.plugin.greendao3.dao.contactdao;

import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXSpecialFocusContact;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXSpecialFocusContactDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * The contacts the user follows specially.
 */
public class DBSpecialFocusContactTools extends DaoHelper<RXSpecialFocusContact> {

    private static DBSpecialFocusContactTools mInstance;

    public static synchronized DBSpecialFocusContactTools getInstance() {
        if (mInstance == null) mInstance = new DBSpecialFocusContactTools();
        return mInstance;
    }

    private DBSpecialFocusContactTools() {
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXSpecialFocusContact.class);
    }

    @Override
    protected void resetDao() {
        mInstance = null;
    }

    /** The contact with this mobile number (or account) is followed. */
    public boolean isSpecialFocusByPhoneNum(String phoneNum) {
        return !find(phoneNum).isEmpty();
    }

    private List<RXSpecialFocusContact> find(String phoneNum) {
        return queryOr(RXSpecialFocusContactDao.Properties.PhoneNum.eq(phoneNum),
                RXSpecialFocusContactDao.Properties.Account.eq(phoneNum));
    }

    /** Stops following the contact with this mobile number (or account). */
    public void deleteSingleSpecialFocusContacts(String phoneNum) {
        delete(find(phoneNum));
    }
}
