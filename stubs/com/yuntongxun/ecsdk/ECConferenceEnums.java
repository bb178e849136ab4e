/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the conference enums the conference notifications carry. */
package com.yuntongxun.ecsdk;

public class ECConferenceEnums {
    public enum ECAccountType { ECAccountType_AppNumber, ECAccountType_PhoneNumber }
    public enum ECAccountVersion { ECAccountVersion_UnKnow, ECAccountVersion_Old, ECAccountVersion_New }
    public enum ECConferenceContentType { ECConference_ContentTypeCommon, ECConference_ContentTypeShare }
    public enum ECConferenceDeleteNotificationType { ECConferenceDeleteNotificationType_Delete, ECConferenceDeleteNotificationType_Cancel }
}
