package galnevan.ydpt.base.frame.model;

/**
 * Why the member picker was opened.
 */
public enum SelectFromType {
    EMAIL_ADD_CONTACTS,
    MY_GROUPS,
    GROUP_ADD_MEMBERS,
    CHAT_PRIVATE_TO_GROUP,
    FORWARD_NEW_CONTACT
}
