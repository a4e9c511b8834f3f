import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The class for converting files into the Java array format (Example: byte newArray[]={...})
 * It has the GUI interface.
 */
public class JConverter extends JFrame {

	/** Reference on a frame's container into which components are added */
	private Container  container   =getContentPane();

	/** The reference on a progressBar for displaying progress while processing the file */
	private JProgressBar progressBar=new JProgressBar();

	/** Reference on a JFileChooser  class for choosing a file */
	private JFileChooser chooser;


	// All components of GUI
	private JMenuBar   bar;
	private JMenu      menuFile;
	private JMenuItem  menuConvertFile;
	private JMenuItem  menuExit;
	private JMenu      menuHelp;
	private JMenuItem  menuSite;
	private JMenuItem  menuAbout;
	private JPanel     panel;
	private JLabel     labelNameOfArray;
	private JTextField nameOfArray;          // The name of array in which to store file
	private JLabel     labelBytesPerLine;
	private JTextField bytesPerLine;         // The number of bytes per line to display


	/**
	 * A nested class that gets a reference on the containing JConverter as a constructor
	 * parameter, so that it can change the containing frame's components.
	 *
	 * A class responsible for the actual methods of converting of file, checking of correction
	 * of user input. The file is processed in a separate thread.
	 *
	 */
	private static class PerformFile extends Thread {

		/**
		 * @param converter reference on contain class
		 */
		private PerformFile(final JConverter converter) {
			// The outer frame is kept so this static nested class can reach its private
			// components.
			this.converter=converter;
		}

		/* The reference on the containing JConverter class. */
		private final JConverter converter;


		/**
		 * Run the thred of processing a file
		 */
		public void run() {

			FileInputStream in=null;      // The stream of reading from the selected file
			FileOutputStream out=null;    // The stream for writing of converted file
			File theOpenedFile = null;    // The selected file
			int  openedFileLength=0;      // It is length of the selected file
			int  resultOfChoice;          // The result of showOpenDialog;


			// To select only files and not directories
			converter.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			// To open a selection dialog and get the selected file
			resultOfChoice=converter.chooser.showOpenDialog(null);
			// The selection is read before the cancel check; on cancel it is not used.
			theOpenedFile=converter.chooser.getSelectedFile();

			// Check correction of the user's entered data
			if (resultOfChoice==JFileChooser.CANCEL_OPTION) return;
			// A null or empty selection writes nothing, but execution still reaches the line that
			// re-enables the menu item.
			if (theOpenedFile==null || theOpenedFile.getName().equals("")) {
			}
			else try {

				// The stream for reading from the selected file
				in=new FileInputStream(theOpenedFile.getPath());

				// Disable the item menu "Convert File" for the period of processing of a file
				converter.menuConvertFile.setEnabled(false);

				// The stream for writing of converted file
				out=new FileOutputStream(theOpenedFile.getPath()+".j");

				// To get the length of the selected file
				openedFileLength= (int) theOpenedFile.length();

				// To set the Maximum value for a progressBar
				converter.progressBar.setMaximum(openedFileLength);

				// Writing a header of the converted array
				out.write(' ');
				out.write(' ');
				out.write('b');
				out.write('y');
				out.write('t');
				out.write('e');
				out.write(' ');

				// Each char goes through write(int), which keeps only its low 8 bits.
				for (int i=0;i<converter.nameOfArray.getText().length();i++)

					out.write(converter.nameOfArray.getText().charAt(i));

				out.write('[');
				out.write(']');
				out.write('=');
				out.write('{');
				// 13 and 10 are carriage return and line feed, so the output uses CR LF line ends.
				// Four spaces then indent the first row of values.
				out.write( 13 );
				out.write( 10 );
				out.write(' ');
				out.write(' ');
				out.write(' ');
				out.write(' ');

				// Writing the array in which the file is stored
				byte[] fileReadArray=new byte[openedFileLength];

				// The buffer is sized from the file length taken above, so the loop below indexes
				// only as far as that length. readNBytes keeps reading until the buffer is full
				// or the file ends, as one read call may return fewer bytes.
				in.readNBytes(fileReadArray,0,openedFileLength);  // Read all file into the fileReadArray array

				// Checking and correction of the user's entered data for correction of a number
				// of bytes per line to display
				int maxColomnCount;

				// A number is clamped to the range 10 to 1000, and any non-numeric text falls back
				// to 20. An empty field also throws NumberFormatException and gets 20.
				try {maxColomnCount=Integer.parseInt(converter.bytesPerLine.getText());
					if (maxColomnCount<10) maxColomnCount=10;
					if (maxColomnCount>1000) maxColomnCount=1000;
				} catch (NumberFormatException e) {maxColomnCount=20;}

				// Shows the user the value actually used, after clamping or fallback.
				converter.bytesPerLine.setText(""+maxColomnCount);


				// Displays/converts files in the array format
				for (int i=0;i<openedFileLength;i++) {

					// It is for that set a comma between bytes
					if (i>0) out.write(',');

					// Start a new line every maxColomnCount bytes
					if (i>0 && i%maxColomnCount==0) {

						// The break is written after the comma and before byte i whenever
						// i is a non-zero multiple of maxColomnCount. With 20, breaks come before
						// indices 20, 40, 60 and so on, so every line holds 20 values and the
						// last line holds the rest.
						out.write(13);
						out.write(10);
						out.write(' ');
						out.write(' ');
						out.write(' ');
						out.write(' ');
					}

					// Writes the characters of the byte's decimal form; for shorter numbers
					// the exception ends the sequence.
					try {
						// Byte.toString gives the signed decimal form, -128 to 127, so it has at
						// most four characters ("-128"). For a value like 5, only charAt(0)
						// succeeds and the exception stops after one digit, so no padding or extra
						// characters are written.
						out.write(Byte.toString(fileReadArray[i]).charAt(0));
						out.write(Byte.toString(fileReadArray[i]).charAt(1));
						out.write(Byte.toString(fileReadArray[i]).charAt(2));
						out.write(Byte.toString(fileReadArray[i]).charAt(3));
					} catch(StringIndexOutOfBoundsException e) {}

					// Visualization of process of reading of the file and assigning of it in an array.
					converter.progressBar.setValue(i+1);
					// Integer division gives a whole percent, e.g. 50 of 200 bytes gives 25%. The product
					// is a long, so files of more than about 21 million bytes do not overflow it. The
					// loop body only runs when openedFileLength is at least 1, so the divisor is
					// never zero here.
					converter.progressBar.setString((i+1)*100L/openedFileLength+"%");
					converter.progressBar.setStringPainted(true);

				}

				// Writing an end file
				out.write(13);
				out.write(10);
				out.write(' ');
				out.write(' ');

				out.write('}');
				out.write(';');

				// To flush buffers
				out.flush();

				// Message for showing that processing of a file is successfully completed
				JOptionPane.showMessageDialog(null,"The file "+theOpenedFile.getPath()+" successfully " +
				                              "converted.","Conversion Completted",
				                              JOptionPane.INFORMATION_MESSAGE);

				// Closing it streams
				in.close();
				out.close();

			} catch (IOException e) {System.out.println("Wrong Input or Output");
				JOptionPane.showMessageDialog(null,"Wrong Input or Output: "+e.getMessage(),"Conversion Failed",
				                              JOptionPane.ERROR_MESSAGE);
			}
			// Closing the streams also when opening, reading or writing failed
			finally {
				try {if (in!=null) in.close(); if (out!=null) out.close();} catch (IOException e) {}
			}

			// Enable item menu "Convert file"
			converter.menuConvertFile.setEnabled(true);

		} // End of void Run()

	} // End of private class PerformFile


	/**
	 * The default constructor of the class responsible for the graphical interface.
	 */
	public JConverter() {

		super("Converter of files into the Java array format (Example: byte newArray[]={...})");

		// Creation of components of a graphical interface

		chooser            =  new JFileChooser();

		bar                =  new JMenuBar();

		menuFile           =  new JMenu("File");
		menuConvertFile    =  new JMenuItem("Convert File");
		menuExit           =  new JMenuItem("Exit");

		menuHelp           =  new JMenu("Help");
		menuSite           =  new JMenuItem("Visit web site");
		menuAbout          =  new JMenuItem("About");

		panel              =  new JPanel();
		labelNameOfArray   =  new JLabel("Array name");
		nameOfArray        =  new JTextField(10);
		labelBytesPerLine  =  new JLabel("How many bytes per line");
		bytesPerLine       =  new JTextField(3);



		// Tuning a graphical interface
		container.add(progressBar,"Center");
		// The "Center" and "South" strings are BorderLayout positions of the content pane. The
		// progress bar fills the middle and the input fields sit below it.
		container.add(panel,"South");

		panel.add(labelNameOfArray);
		panel.add(nameOfArray);
		panel.add(labelBytesPerLine);
		panel.add(bytesPerLine);

		nameOfArray.setText("newArray");
		bytesPerLine.setText("20");

		progressBar.setPreferredSize(new Dimension(600,30));

		// Handling of event of choosing of file and processing of it


		menuConvertFile.addActionListener(

		    new ActionListener() {
		        public void actionPerformed(final ActionEvent e) {

			// Each click starts a separate thread. The menu item is disabled while a file is
			// processed, which keeps a second click from starting another conversion during that
			// time.
			PerformFile performFile=new PerformFile(JConverter.this); // New instance of class PerformFile
			performFile.start();                                      // Run the thread instance of
			                                                          // performFile

			}
			
		    }
		);

		menuExit.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(final ActionEvent e) {System.exit(0);}
		    }
		);

		menuSite.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(final ActionEvent e) {
			   
			  JTextField     jTextField=new JTextField();
			  // The address is put in a text field rather than a label, so the user can select and
			  // copy it.
			  jTextField.setText("http://tools-page.example/converter");
			  JOptionPane.showMessageDialog(null,jTextField,"Please visit web site!",JOptionPane.INFORMATION_MESSAGE);
			  
			}
		    }
		);

		menuAbout.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(final ActionEvent e) {
			  
			  JOptionPane.showMessageDialog(null,"Converter of files into the Java array format v1.08","About"
			                                ,JOptionPane.INFORMATION_MESSAGE);
			  
			}
		    }
		);

		bar.add(menuFile);
		menuFile.setMnemonic('F');
		menuFile.add(menuConvertFile);
		menuFile.add(menuExit);

		bar.add(menuHelp);
		menuHelp.setMnemonic('H');
		menuHelp.add(menuSite);
		menuHelp.add(menuAbout);
		setJMenuBar(bar);

		// pack sizes the frame from the preferred sizes, including the 600x30 progress bar. After
		// that the frame is locked against resizing.
		pack();

		setResizable(false); // To make the frame unresizable.

		// I show the frame
		show();

	} // End of public JConverter()


	// To run the method main
	public static void main(final String args[]) {

		JConverter jConverter=new JConverter();
		// With EXIT_ON_CLOSE, closing the window ends the JVM, just as the Exit item does.
		jConverter.setDefaultCloseOperation(JConverter.EXIT_ON_CLOSE);

	} //  End of the method main

}//  End of public class JConverter
