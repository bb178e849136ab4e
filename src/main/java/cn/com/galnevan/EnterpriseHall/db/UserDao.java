package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.model.UserInfo;

import java.util.List;

/**
 * Users known to this device (from the organisation and user-info requests), with the avatar each
 * one chose. The lookups by user id differ only in name; an unknown user gives null, except
 * getUser, which gives a user named by the id.
 */
public class UserDao {

	private static final String COLUMNS = "UserId, Account, Name, ImLoginId, AvatarId, Gender, Mobilephone, "
			+ "Officephone, Email, OuName";

	private final SQLiteDatabase db;

	public UserDao(Context context) {
		db = DbHelperFactory.getHelper(context).getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS User (UserId TEXT PRIMARY KEY, Account TEXT, Name TEXT, "
				+ "ImLoginId TEXT, AvatarId TEXT, Gender TEXT, Mobilephone TEXT, Officephone TEXT, Email TEXT, "
				+ "OuName TEXT)");
	}

	public void save(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("UserId", user.getUserId());
		values.put("Account", user.getAccount());
		values.put("Name", user.getName());
		values.put("ImLoginId", user.getImLoginId());
		values.put("AvatarId", user.getAvatarId());
		values.put("Gender", user.getGender());
		values.put("Mobilephone", user.getMobilephone());
		values.put("Officephone", user.getOfficephone());
		values.put("Email", user.getEmail());
		values.put("OuName", user.getOuName());
		db.insertWithOnConflict("User", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveUsers(List<UserInfo> users) {
		db.beginTransaction();
		try {
			for (UserInfo user : users) {
				save(user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public UserInfo getUser(String userId) {
		UserInfo user = findUser(userId);
		return user != null ? user : new UserInfo(userId, userId);
	}

	/** A person by user id; a jid ("lisi@pxh") names the user whose id is its account part. */
	public UserInfo findUser(String userId) {
		return query("UserId", userId == null ? null : userId.split("@")[0]);
	}

	public UserInfo getUserById(String userId) {
		return findUser(userId);
	}

	public UserInfo getUserInfo(String userId) {
		return findUser(userId);
	}

	public UserInfo queryUser(String userId) {
		return findUser(userId);
	}

	public UserInfo queryByUserId(String userId) {
		return findUser(userId);
	}

	public UserInfo getUserByImLoginId(String imLoginId) {
		return query("ImLoginId", imLoginId);
	}

	public UserInfo queryByAccount(String account) {
		return query("Account", account);
	}

	public String getNameById(String userId) {
		UserInfo user = findUser(userId);
		return user == null ? userId : user.getName();
	}

	public String getAvatar(String userId) {
		UserInfo user = findUser(userId);
		return user == null ? null : user.getAvatarId();
	}

	public String getAvatarId(String userId) {
		return getAvatar(userId);
	}

	public String findAvatarId(String userId) {
		return getAvatar(userId);
	}

	public void updateAvatar(String userId, String avatarId) {
		ContentValues values = new ContentValues();
		values.put("AvatarId", avatarId);
		if (db.update("User", values, "UserId = ?", new String[] { userId }) == 0) {
			values.put("UserId", userId);
			db.insert("User", null, values);
		}
	}

	private UserInfo query(String column, String value) {
		if (value == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM User WHERE " + column + " = ?", new String[] { value });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			UserInfo user = new UserInfo(cursor.getString(0), cursor.getString(2));
			user.setAccount(cursor.getString(1));
			user.setImLoginId(cursor.getString(3));
			user.setAvatarId(cursor.getString(4));
			user.setGender(cursor.getString(5));
			user.setMobilephone(cursor.getString(6));
			user.setOfficephone(cursor.getString(7));
			user.setEmail(cursor.getString(8));
			user.setOuName(cursor.getString(9));
			return user;
		} finally {
			cursor.close();
		}
	}
}
