/*
 * Empty activity that adds no behavior to AppCompatActivity.
 */
package obvotix.myapplication;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{
}
