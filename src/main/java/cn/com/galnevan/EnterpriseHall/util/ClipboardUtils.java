package cn.com.galnevan.EnterpriseHall.util;

public class ClipboardUtils {
}
