package cn.com.galnevan.EnterpriseHall.view.dialog;

/**
 * How the key login dialog opens: 0 asks for the key found on the device (TF card or bracelet),
 * 1 starts from the bracelet login.
 */
public class ViewConfig {

	public static int loginMode = 0;
}
