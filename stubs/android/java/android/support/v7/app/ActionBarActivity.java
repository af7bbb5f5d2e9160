/* Stand-in for appcompat-v7's ActionBarActivity (not served): the older name of AppCompatActivity. */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
