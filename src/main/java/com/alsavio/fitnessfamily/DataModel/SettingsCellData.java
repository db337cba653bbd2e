package com.alsavio.fitnessfamily.DataModel;

import java.util.List;

/**
 * SettingsCellData - A simple data class which will hold the information for each cell in the settings bundle.
 */

public class SettingsCellData {

    /**
     * Will determine if the checkbox (if it is a checkbox cell) is clicked (checked) or not.
     */
    public boolean enabled;
    /**
     * The title of the specific cell.
     */
    public String title;
    /**
     * The subtitle of the specific cell.
     */
    public String subTitle;
    /**
     * If the cell contains any type of description (if things are grouped together, for example) we will set it here.
     */
    public String titleDescription;
    /**
     * Some of the cell types needs its divider removed (if there is a grouping). Hide it with this.
     */
    public boolean isDividerHidden;
    /**
     * If the background needs to be darkened (for some titleDescription cell types) we will use this.
     */
    public boolean isDarkBackground;
    /**
     * The list of buttons for cell types which are created with buttons.
     */
    public List<String> buttonsArray;
    /**
     * The index of the selected button.
     */
    public int selectedButton;
    /**
     * The index of the cell. May be used to identify the cell type of the created cell (from the settings bundle).
     */
    public int index;


}
