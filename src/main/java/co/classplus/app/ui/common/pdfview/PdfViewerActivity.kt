// Stand-in for a screen outside this code: the content screen starts it by Intent, and its extras are the result.
package co.classplus.app.ui.common.pdfview

import androidx.appcompat.app.AppCompatActivity

/**
 * Declares nothing beyond AppCompatActivity, so starting it shows an empty window.
 */
class PdfViewerActivity : AppCompatActivity()
