/*
 * Callback interface with one method, called to report that loading has finished.
 */
package com.alsavio.fitnessfamily.Helpers;

public interface  ManagerDelegate
{
    public void managerDidFinishLoading();

}
