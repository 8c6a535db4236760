/*
 * Holds the login state for the process in a lazily created singleton. The user info is loaded
 * from a serialized file on first access, and when that load succeeds the user is marked as logged
 * in. logout clears the in-memory fields and deletes the "my" file under the app's files
 * directory.
 */
package com.zalderel.hcz.base;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FileUtils;

import com.zalderel.hcz.bean.UserImgsInfo;
import com.zalderel.hcz.bean.UserInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserSession {
  private static UserSession instance = null;
  private UserSession(){}
  /**
   * Created on first use without any locking.
   */
  public static UserSession getInstance(){
	  if( instance==null )
		  instance=new UserSession();
	  return instance;
  }

  /**
   * Set to true by getUserInfo whenever user info is present, so the flag may become true only
   * after that method is first called.
   */
  public boolean loggedIn = false;
  public String token;  
  public String selectedAddressId;
  
  public boolean openMenuOnReturn = false;
  public UserInfoBean userInfo = null;
  
  public boolean reloadPraises = false;
  public List<UserImgsInfo> userImages = new ArrayList<UserImgsInfo>();

public void logout() {
	  loggedIn = false;
	  userInfo = null;
	  token = null;
	  FileUtils.deleteFile(AppConstants.appContext.getFilesDir()+File.separator+"my");
  }
/**
 * Reads the file only while no user info is held. A failed read is printed and leaves the info
 * null, so the method then returns null and loggedIn is not changed.
 */
public UserInfoBean getUserInfo()
{
	if(this.userInfo==null){
		try {
			this.userInfo=(UserInfoBean) AppUtils.deserializeFromFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	if(this.userInfo!=null){
		this.getInstance().loggedIn=true;
	}
	return userInfo;
}

}
