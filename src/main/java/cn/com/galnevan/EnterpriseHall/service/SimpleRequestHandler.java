package cn.com.galnevan.EnterpriseHall.service;

import in.srain.cube.d.f;
import in.srain.cube.d.j;
import in.srain.cube.d.o;

/**
 * A request whose answer nobody waits for.
 */
public class SimpleRequestHandler implements o {

	@Override
	public Object c(j data) {
		return data;
	}

	@Override
	public void e(Object data) {
	}

	@Override
	public void a(f error) {
	}
}
