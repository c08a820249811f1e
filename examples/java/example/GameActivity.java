package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The game: a plain activity with one line of text.
 */
public class GameActivity extends Activity {

    /**
     * The text view is the whole screen, so GameRunner's closing view dump shows this one line.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game running");
        setContentView(text);
    }
}
