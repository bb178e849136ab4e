package cn.com.galnevan.EnterpriseHall.view.dialog;

public class ChooseAddDialog {
}
