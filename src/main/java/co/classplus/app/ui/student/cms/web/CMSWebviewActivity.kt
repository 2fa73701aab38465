// Stand-in for a screen outside this code: the content screen starts it by Intent, and its extras are the result.
package co.classplus.app.ui.student.cms.web

import androidx.appcompat.app.AppCompatActivity

/**
 * Inherits everything from AppCompatActivity and sets no content view of its own.
 */
class CMSWebviewActivity : AppCompatActivity()
