package cn.com.galnevan.EnterpriseHall.knox;

/**
 * The Knox container type this app asks for.
 */
public class KnoxContainerType {

	public static final String CONTAINER_TYPE = "knox-b2b";
}
