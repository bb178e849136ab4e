/*
 * Screen whose content is ImagePreviewFragment, named to the base fragment activity through
 * getFragmentClass.
 */
package cn.com.galnevan.EnterpriseHall.action;

import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseFragmentActivity;
import cn.com.galnevan.EnterpriseHall.fragment.ImagePreviewFragment;

/**
 * 图片预览界面
 */
public class ImagePreviewAct extends BaseFragmentActivity{
	
	@Override
	public Class<? extends BaseFragment> getFragmentClass(){
		return ImagePreviewFragment.class;
	}
}
