package com.siemens.playoutsdk.subtitles;

import android.os.AsyncTask;
import android.os.Environment;

import com.siemens.components.tools.general.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line-by-line state machine: a number line starts an item, a times line sets its span, and every
 * further line until a blank one is text.
 */
public class SrtParser {
  
    private Pattern srtLineNumberPattern = null;
    private Pattern srtTimesPattern = null;
    private SrtSubtitleItem subtitleItem = null;
  
    // parsing status
    private int parsingState = SRT_LINE_NUMBER;
    /**
     * State values are only compared with each other; their size carries no meaning.
     */
    private static final int SRT_LINE_NUMBER = 1;
    private static final int SRT_TIMES = 10;
    private static final int SRT_TEXT = 20;

    private static final String sp = "[ \\t]*";
    ArrayList<SrtSubtitleItem> subtitles;
  
    public interface OnSrtParserFinished
    {
		public void onSrtParserResult(String srtUrl, ArrayList<SrtSubtitleItem> subtitles); 	    
    }
    
    public SrtParser(OnSrtParserFinished onFinis){

    	mOnParserFinished = onFinis;
    	
        // pattern for matching start/line number
        srtLineNumberPattern = Pattern.compile("\\d+"); 

        // pattern for matching srt times
        srtTimesPattern = Pattern.compile(srtTimesRegex);
    }

    /**
     * The start hour may have one or two digits, but the end hour needs exactly two, so a line
     * like "1:00:00,000 --> 1:00:05,000" does not match.
     */
    private final String srtTimesRegex =
        "(\\d{1,2}):(\\d\\d):(\\d\\d),(\\d\\d\\d)"+sp+"-->"+sp+"(\\d\\d):(\\d\\d):(\\d\\d),(\\d\\d\\d)";



    
    private OnSrtParserFinished mOnParserFinished; 
	
    /**
     * Read the srt file and create list of subtitle items
     * @param fileName - file name of srt file
     * @return subtitles list
     */
    public ArrayList<SrtSubtitleItem> parse(String fileName) {
    	
    	// Each call starts a new list, but parser state and any half-built item from an earlier
    	// parse stay in the fields.
    	subtitles = new ArrayList<SrtSubtitleItem>(); 
    	
        try {
        	// The file name is resolved relative to external storage, not the working directory.
        	File sdcard = Environment.getExternalStorageDirectory();

			//Get the text file
			File file = new File(sdcard,fileName);
    	
            BufferedReader br = new BufferedReader(new FileReader(file));
           
            String strLine = null;

            // loop through the srt file, line by line
            while ((strLine = br.readLine()) != null){
                strLine = strLine.trim();
                
                // lines with some text
                if (strLine.length() > 0){
                    parseLine(strLine);
                }
                else { // empty line
                    // reset state
                    parsingState = SRT_LINE_NUMBER;
                    
                    // empty line means we should have a complete subtitle item now so add to list
                    if (subtitleItem != null){
                        // An item is added once any number line was seen, even when its times or
                        // text never came, so text and times may be missing.
                        subtitles.add(subtitleItem);                    
                    }
                    subtitleItem = null;
                }
            }

            // Keeps the last item when the file ends without a trailing blank line.
            if (subtitleItem != null){  // e.g. if there was no empty line at the end
                subtitles.add(subtitleItem);
                subtitleItem = null;
            }            
            		
            br.close(); 	            
        }
        catch (Exception e){
            System.err.println("Error: " + e.getMessage());
        }

        return subtitles;        
    }

    /**
     * Runs the same line loop as parse() on a background thread, then hands the list to the
     * listener on the UI thread.
     */
    private class ReadNetTask extends AsyncTask<String, Integer, ArrayList<SrtSubtitleItem>> 
    {
		ArrayList<SrtSubtitleItem> srtList ;

		String subtitleUrl;
		
		public ReadNetTask(){
			subtitleUrl = null;
		}
		
        @Override
        protected ArrayList<SrtSubtitleItem> doInBackground(String... urlPaths) 
        {      
        	// Set to null on a read error, so no empty or partial list reaches the listener.
        	srtList = new ArrayList<SrtSubtitleItem>();
        	 
        	try{
                // Saved before the URL is opened.
                subtitleUrl = urlPaths[0];
    			URL url = new URL(subtitleUrl);
    	    	
                BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));

                String strLine = null;

                // loop through the srt file, line by line
                while ((strLine = br.readLine()) != null){
                    strLine = strLine.trim();
                    
                    // lines with some text
                    if (strLine.length() > 0){
                        parseLine(strLine);
                    }
                    else { // empty line
                        // reset state
                        parsingState = SRT_LINE_NUMBER;
                        
                        // empty line means we should have a complete subtitle item now so add to list
                        if (subtitleItem != null){
                        	srtList.add(subtitleItem);                    
                        }
                        subtitleItem = null;
                    }
                }

                if (subtitleItem != null){	// e.g. if there was no empty line at the end
                	srtList.add(subtitleItem);
                	subtitleItem = null;
                }            
                		
                br.close(); 	            
            }
            catch (Exception e){
                System.err.println("Error: " + e.getMessage());
                srtList = null;
                subtitleItem = null;
                parsingState = SRT_LINE_NUMBER;
            }

            return srtList; 
        	
        }
         
        @Override
        protected void onPostExecute(ArrayList<SrtSubtitleItem> result) {
        	
        	// Runs on the UI thread, so the listener may update views directly.
        	if (result == null){
        		return;
        	}
        	subtitles = result;
        	 
        	if (mOnParserFinished != null){
        		mOnParserFinished.onSrtParserResult(subtitleUrl, result);
        	}
        }

    }
    
    /**
     * Read subtitles from given url (asynchronously)
     * 
     * @param urlPath - url of srt file
     */
    public void parseFromUrl(String urlPath){
    	
    	Logger.log("parseFromURL: " + urlPath);
    	new ReadNetTask().execute(urlPath);
    }
    
    
    /**
     * Find interesting parts of srt file line
     * @param line - string of one line
     */
    public void parseLine(String line){ 
        Matcher m;
        
        switch (parsingState){
            case SRT_LINE_NUMBER:
                m = srtLineNumberPattern.matcher(line);
                // find() takes the first digits anywhere in the line, so any line with a digit,
                // not just a plain number, starts a new item.
                if (m.find()){
                    subtitleItem = new SrtSubtitleItem();
                    String srtLine = m.group(); 
                    subtitleItem.lineNumber = Integer.valueOf(srtLine);
                    
                    // switch to next state
                    parsingState = SRT_TIMES;
                }
                break;
                
            case SRT_TIMES:
                m = srtTimesPattern.matcher(line);
                // A line that does not match keeps the state at SRT_TIMES, so later lines are
                // checked for times until one matches.
                if (m.find()){
                    String times = m.group();

                    subtitleItem.startHours = Integer.valueOf( m.group(1) );
                	subtitleItem.startMinutes = Integer.valueOf(m.group(2));
                	subtitleItem.startSeconds = Integer.valueOf(m.group(3));
                	subtitleItem.startMillisecs = Integer.valueOf( m.group(4) );
                	
                	subtitleItem.endHours = Integer.valueOf( m.group(5) );
                	subtitleItem.endMinutes = Integer.valueOf( m.group(6) );
                	subtitleItem.endSeconds = Integer.valueOf( m.group(7) );
                	subtitleItem.endMillisecs = Integer.valueOf( m.group(8) );
                	subtitleItem.computeTimes();
                	
                    // switch to next state
                    parsingState = SRT_TEXT;
                }
                break;
                
            case SRT_TEXT:
            
                if (subtitleItem.subtitleText == null) {  // new subtitle Item 
                    subtitleItem.subtitleText = line; 
                }
                else { // append to existing  
                    // Lines are joined with <br/> because the text is later rendered via
                    // Html.fromHtml.
                    subtitleItem.subtitleText += "<br/>" + line; // NOTE: using html tags: <br/> with TextView.setText(Html)
                }
        
                break;
                
            default:
                break;
        }        
    }

}
