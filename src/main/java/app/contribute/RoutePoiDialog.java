/*
 * A title-less dialog that announces the route point of interest the user has reached, showing its
 * name and long description from the arguments. onCreate reads rt_poiName, rt_poiLongDesc and
 * rt_poiShortDesc and reformats a long description that contains "<<>>" markers. onActivityCreated
 * then fills in the title and body. On dismissal it tells a RouteDetailViewActivity or
 * NearByActivity host to resume route playback.
 */
package app.contribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.RouteDetailViewActivity;
import com.seltavik.cg.russia.R;

public class RoutePoiDialog extends DialogFragment{
	String poiName, longDesc, shortDesc;	
	private Bundle extras;
	private Activity parentActivity;	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView selectCat = (TextView)getView().findViewById(R.id.tv_maintitle);
		TextView content = (TextView)getView().findViewById(R.id.tv_description);
		
		if(poiName!=null){
				selectCat.setText("You are at "+poiName);
				selectCat.setSelected(true);
				content.setText(longDesc);
			}else{
				// Without a name, onDismiss is invoked directly with the dialog, so the host's
				// playback-resume logic runs.
				onDismiss(getDialog());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		extras = getArguments();
		// The host is captured here so that onDismiss can reach it.
		parentActivity = getActivity();
		poiName = extras.getString("rt_poiName");
		longDesc = extras.getString("rt_poiLongDesc");
		shortDesc = extras.getString("rt_poiShortDesc");
		
		if(longDesc!=null){
			// Only descriptions that hold the "<<>>" marker are reformatted; others are shown
			// unchanged.
			if(longDesc.contains("<<>>")){
				String[] lines = longDesc.split("\n");
				for(int j=0; j<lines.length;j++){
					if(lines[j].isEmpty())
						continue;
					// Upper-cases the first character of each line; empty lines are skipped
					// because charAt(0) would fail on them.
					String temp = String.valueOf(lines[j].charAt(0)).toUpperCase()+lines[j].substring(1);
					lines[j] = temp;
				}
				// Stays null until the first token, so the first token starts the text instead of
				// being appended.
				String output = null;
				String[] tokens = null;
				for(int i=0; i<lines.length; i++){
					System.out.println("Parsing "+lines[i]);
					// Limit -1 keeps trailing empty tokens, and joining the tokens drops the
					// marker. For example, "a<<>>b\nc" becomes "Ab.\n\nC".
					tokens = lines[i].split("<<>>", -1);
					for(int j = 0; j<tokens.length; j++){
						if(output==null){
							output = tokens[j];
						}
						else{
							output = output.concat(tokens[j]);
							System.out.println("Parsing"+tokens[j]);
						}
					}					
					// Every line except the last is followed by "." and a blank line.
					if(i!=lines.length-1)
						output = output.concat(".").concat("\n\n");

				}	
				longDesc= output;
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {//returning dialog here
		final Dialog dialog = super.onCreateDialog(savedInstanceState);     
        // requestFeature must come before any content is set on the window, so the title is
        // removed from the new dialog before it is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
        return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.show_route_poi_layout, container, false);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Only these two host types get a resume call; any other host gets nothing on dismissal.
		if(parentActivity instanceof RouteDetailViewActivity){
			((RouteDetailViewActivity)parentActivity).resumePlayback();
		}
		if(parentActivity instanceof NearByActivity){
			((NearByActivity)parentActivity).resumeRoutePlayback();
		}
		
	}
}
