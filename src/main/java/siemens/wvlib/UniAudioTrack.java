/*
 * Holds one audio track's name, language, index and default and selected flags, all set in the
 * constructor; only the selected flag can change afterwards. The name and language getters return
 * DEFAULT_VALUE when the field is null. getMappedAudioChnItem compares that possibly substituted
 * language against a list of AudioChnItem entries.
 */
package siemens.wvlib;

import com.siemens.playoutsdk.datamodel.AudioChnItem;

import java.util.ArrayList;

public class UniAudioTrack 
{
    /**
     * Public and not final, so assigning it changes what getName and getLanguage return for null
     * fields on every instance.
     */
    public static String DEFAULT_VALUE = "default";
    private String mName = null;
    private String mLanguage = null;
    private boolean mIsDefault = false;
    private boolean mIsSelected = false;
    private int mIndex = 0;
    
    
    public UniAudioTrack (String name, String language, int index, boolean isDefault, boolean isSelected)
    {
        mName = name;
        mLanguage = language;
        mIndex  = index;
        mIsDefault = isDefault;
        mIsSelected = isSelected;
    }

    
    public String getName() 
    {
        return mName != null ? mName : DEFAULT_VALUE;
    }

    
    public String getLanguage() 
    {
        return mLanguage != null ? mLanguage : DEFAULT_VALUE;
    }

    
    public int getIndex() 
    {
        return mIndex;
    }
    
    
    public boolean IsDefault()
    {
        return mIsDefault;
    }
    
    
    public boolean IsSelected()
    {
        return mIsSelected;
    }
    
    
    public void setIsSelected( boolean isSelected )
    {
        mIsSelected = isSelected;
    }
    
   
    /**
     * Returns the first item whose media language code or language equals getLanguage(). A track
     * with a null language therefore matches only items whose code is "default". Returns null for
     * a null list or when nothing matches.
     */
    public AudioChnItem getMappedAudioChnItem(ArrayList<AudioChnItem> audios)
    {
        if ( audios != null )
        {
            for ( AudioChnItem item : audios )
            {
                if ( item.getMediaLanguageCode().equals( getLanguage() ) || item.getLanguage().equals( getLanguage() ) )
                {
                    return item;
                }
            }            
        }
        else
        {
            return null;
        }
        
        return null;
    }

    
}
