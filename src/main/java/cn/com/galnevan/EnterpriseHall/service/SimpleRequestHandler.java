package cn.com.galnevan.EnterpriseHall.service;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

/**
 * A request whose answer nobody waits for.
 */
public class SimpleRequestHandler implements RequestHandler {

	@Override
	public Object processOriginData(JsonData data) {
		return data;
	}

	@Override
	public void onRequestFinish(Object data) {
	}

	@Override
	public void onRequestFail(FailData error) {
	}
}
