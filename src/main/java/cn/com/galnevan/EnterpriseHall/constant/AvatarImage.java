package cn.com.galnevan.EnterpriseHall.constant;

public enum AvatarImage {
}
