/*
 * Checks storage permissions and requests any that are missing from the given activity. On Android
 * 10 and later nothing is requested, and before 6.0 everything counts as granted.
 */
package com.mivatro.mivatro.imagenegative;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager
{
    //  Request code used when asking for permissions
    public static final int REQUEST_CODE_ASK_PERMISSIONS  = 123;

    //  The activity from which we will
    //  request permissions
    private final Activity _activity;

    //  Constructor
    public PermissionManager(Activity activity)
    {
        this._activity = activity;
    }

    /**
     * Returns true when nothing is needed; a false return means a request was just shown, and the
     * caller has to try again after the user answers.
     */
    public Boolean checkPermissions()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With an empty array the loop adds nothing, so this returns true on any version.
            return requestPermissions(new String[]{});
        }

        return requestPermissions(new String[]
                {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
    }

    //  Function used to request permission
    public boolean requestPermissions(String[] permissions)
    {
        //  Check if we have API >= 23
        //  If not, no need
        //  as App Permissions are managed in App setting
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Runtime permission APIs exist only from API 23, so older versions return before
            // calling them.
            return true;
        }

        //  Initialize the list of
        //  permissions we need for this activity
        final List<String> permissionsList =
                new ArrayList<String>();

        //  Loop through the permissions we need
        for(String s : permissions)
        {
            //  Check to see if we have each permission
            //  If we do not have a permission, add it
            //  to the list
            if ((_activity.checkSelfPermission(s)
                    != PackageManager.PERMISSION_GRANTED))
            {
                // Only permissions not yet granted are asked for.
                permissionsList.add(s);
            }
        }
        //  Check if the list is empty or not

        //  If the list is empty, that means we have
        //  all permissions
        if(permissionsList.size()==0)
        {
            return true;
        }

        //  If the list is not empty, let's ask
        //  for permission
        else
        {
            //  Convert the list to array
            String[] newPermissionStr = new String[
                    permissionsList.size()];

            // The answer goes to the activity's onRequestPermissionsResult with
            // REQUEST_CODE_ASK_PERMISSIONS; this method does not wait for it, which is why it
            // returns false afterwards.
            for(int i = 0; i < newPermissionStr.length; i++)
            {
                newPermissionStr[i] =
                        permissionsList.get(i);
            }

            //  Ask for permission
            _activity.requestPermissions(newPermissionStr,
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
        //  Return false telling the caller that we
        //  do not have permission
        return false;
    }
}
