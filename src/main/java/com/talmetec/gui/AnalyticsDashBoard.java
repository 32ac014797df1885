/*
 * Shows a Swing window listing ETL job configuration files in a table and lets the user create,
 * edit, run or delete a job, or hide the window. Every job action reads the file name from column
 * 5 of the selected row and resolves it under c:/etllog/ as a properties file. Run loads those
 * properties and gets a Spring-managed AnalyticsMain bean. It queries Google Analytics once for
 * the total result count, drops the target table, then fetches the data in pages of up to 10000
 * rows and writes each page through a DAO whose class is loaded by name. After Run and Delete, the
 * table is rebuilt from AnalyticsUtils.getAllConfigFiles so it matches the files on disk.
 */
package com.talmetec.gui;

import com.talmetec.app.AnalyticsMain;
import com.talmetec.config.AppConfig;
import com.talmetec.config.RESOURCES;
import com.talmetec.dao.DAO;
import com.talmetec.utils.AnalyticsUtils;
import com.google.api.services.analytics.model.GaData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Main window of the tool; main builds it inside invokeLater, and closing it only hides it, so the
 * window object and the process both stay alive after the close box is used.
 */
public class AnalyticsDashBoard extends JFrame {
	
	/**
	 * The log4j logger writes only at debug level, so whether these messages appear depends on the
	 * log4j configuration.
	 */
	Logger logger = Logger.getLogger(AnalyticsDashBoard.class);
    /**
     * Buttons 1 to 5 are labelled Create New, Edit, Run, Cancel and Delete in initComponents, and
     * each one delegates to the matching jButtonNActionPerformed method.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    /**
     * Holds one row per configuration file; every action and the double-click handler read column
     * index 5 (FileName) to find the file under c:/etllog/.
     */
    private JTable jTable1;

    /**
     * Builds the whole UI synchronously; because main calls this inside invokeLater, the Swing
     * components are created on the event dispatch thread.
     */
    public AnalyticsDashBoard() {
        initComponents();
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();

        // With DO_NOTHING_ON_CLOSE, the close box has no effect by itself, so the listener below
        // must hide the window; nothing disposes the frame or exits the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
            	System.out.println("Closed");
            	ev.getWindow().setVisible(false);
            }
        });
        
        // Stays null if loading the file list throws; the user then sees the exception message and
        // the table keeps its default empty model.
        String propArr[][] = null;
        try {
        	propArr = AnalyticsUtils.getAllConfigFiles();
        }catch(Exception e) {
        	JOptionPane.showMessageDialog(this, e.getMessage());
        	logger.debug("Error in AnalyticsDashBoard::"+e);
        	e.printStackTrace();
        }
        // The custom model is installed only when at least one configuration file was found;
        // otherwise the table stays empty with no headers.
        if(propArr != null && propArr.length >0) {
        jTable1.setModel(new DefaultTableModel(
        		
        		propArr,
            new String [] {
                "Segment", "Site", "WebProperty","Database","Table","FileName"
            }
        ) {
        	
            // Indexed by column number, so its six entries match the six headers; all false makes
            // every cell read-only, which keeps the FileName column unchanged for the actions that
            // read it.
            boolean[] canEdit = new boolean [] {
                false, false, false ,false, false,false
            };

            @Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
    }
        jTable1.addMouseListener(new MouseAdapter() {   
            public void mouseClicked(MouseEvent e) {   
             // A double click opens the same editor as the Edit button for the clicked row, but it
             // skips the selection check and shows no error dialog. A failure, such as no selected
             // row making getValueAt throw, is only logged and printed.
             if(e.getClickCount() == 2) {
              
              Properties prop = new Properties();   
      		FileInputStream fin = null;
      		String selectedfileName = null;
      		
      		try {
      			
      			// Column 5 is FileName; toString is called on the cell value to build the path.
      			selectedfileName = jTable1.getValueAt(jTable1.getSelectedRow(), 5).toString();
      			
      		    logger.debug("Loading Property File from Path::c:/etllog/"+selectedfileName);
                  
                   fin = new FileInputStream("c:/etllog/"+selectedfileName);
                    prop.load(fin);

                    
                    AnalyticsConfigUI configUI = new AnalyticsConfigUI();
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                    // Centres the dialog on screen using its size at this moment; for example, a
                    // 1920-pixel-wide screen and a 768-pixel-wide dialog give x = (1920 - 768) / 2
                    // = 576. The fixed 768x750 size is applied only afterwards.
                    configUI.setLocation((dim.width - configUI.getWidth()) / 2, (dim.height - configUI.getHeight()) / 2);
                    configUI.setVisible(true);
                    // The editor receives both the file name and the loaded properties, so saving
                    // from it can target the same file.
                    configUI.populateData(selectedfileName, prop);
                    configUI.setResizable(false);
                    configUI.setSize(768, 750); 
                    
      		} catch (Exception ex) {
      			logger.debug("Error in AnalyticsDashBoardUI::"+ex.getMessage());
      			ex.printStackTrace();
      		} finally {
      			// Closes the stream in finally whether loading succeeded or not; a failure to
      			// close is only printed.
      			if(fin != null) {
      				try {
      					fin.close();
      				} catch (IOException e1) {
      					e1.printStackTrace();
      				}
      			}				
      		}
             }  
            }   
           }); 
        // Putting the table in a scroll pane makes its column headers and scroll bars appear.
        jScrollPane1.setViewportView(jTable1);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14)); 
        jLabel1.setForeground(new Color(0, 51, 153));
        jLabel1.setText("ETL Schedulers");

        jButton1.setText("Create New");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Edit");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Run");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Cancel");
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("Delete");
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        // GroupLayout positions the label, the table and the button row; the numbers below are
        // pixel gaps and sizes.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the five buttons form one right-aligned row with at least 147 pixels
        // before them and a fixed 149 after them. The title sits 258 pixels in and is 121 wide,
        // and the table spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(147, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton2)
                .addGap(18, 18, 18)
                .addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4)
                .addGap(149, 149, 149))
            .addGroup(layout.createSequentialGroup()
                .addGap(258, 258, 258)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jScrollPane1)
        );
        // Vertically, the layout stacks a 29-pixel title, a 91-pixel-high table and then the
        // buttons aligned on their text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton2)
                    .addComponent(jButton3)
                    .addComponent(jButton4)
                    .addComponent(jButton1)
                    .addComponent(jButton5))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes the layout computes.
        pack();
    }

    /**
     * Create New hides the dashboard before opening an empty configuration window; nothing in this
     * class shows the dashboard again afterwards.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
    	try {
    	
    		this.setVisible(false);	    	
	        // Unlike the double-click and Edit paths, populateData is not called here, so the
	        // editor opens with no job loaded.
	        AnalyticsConfigUI configUI = new AnalyticsConfigUI();
	        configUI.setTitle("ETL Program Configurations");
	        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	        configUI.setLocation((dim.width - configUI.getWidth()) / 2, (dim.height - configUI.getHeight()) / 2);
	        configUI.setVisible(true);
	        configUI.setResizable(false);
	        configUI.setSize(768, 750);    		
    		
    	} catch (Exception e) {
    		// Any exception while opening the editor is shown to the user with a trailing "!" and
    		// also logged.
    		JOptionPane.showMessageDialog(this, e.getMessage() + "!");
    		logger.debug("Error in AnalyticsDashBoardUI::"+e.getMessage());
			e.printStackTrace();
		}
    }

    /**
     * Edit loads the selected job's properties and opens them in the configuration editor; it does
     * not hide the dashboard.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
    
		Properties prop = new Properties();   
		FileInputStream fin = null;
		String selectedfileName = null;
		// getSelectedRow returns -1 when nothing is selected, so the method stops here before
		// getValueAt would be called with an invalid row.
		if(jTable1.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this,"Please select an ETL Job!");
			return;
		}
		
		try {
			
			selectedfileName = jTable1.getValueAt(jTable1.getSelectedRow(), 5).toString();
			
		    logger.debug("Loading Property File from Path::c:/etllog/"+selectedfileName);
            fin = new FileInputStream("c:/etllog/"+selectedfileName);
            prop.load(fin);

            AnalyticsConfigUI configUI = new AnalyticsConfigUI();
            configUI.setTitle("ETL Program Configurations");
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            configUI.setLocation((dim.width - configUI.getWidth()) / 2, (dim.height - configUI.getHeight()) / 2);
            configUI.setVisible(true);
            configUI.populateData(selectedfileName, prop);
            configUI.setResizable(false);
            configUI.setSize(768, 750);

           
		} catch (Exception ex) {
			logger.debug("Error in AnalyticsDashBoardUI::"+ex.getMessage());
			ex.printStackTrace();
			// Unlike the double-click path, a failure to read the file or open the editor is also
			// reported in a dialog.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		} finally {
			if(fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
		}
    }

    /**
     * Run executes the selected job. It reads its properties, works out the dates and the field
     * lists, queries the total count, drops the target table, writes the data page by page and
     * finally refreshes the job list.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
    	if(jTable1.getSelectedRow() < 0) {
    		JOptionPane.showMessageDialog(this,"Please select an ETL Job!");
    		return;
    	}
    	
    	String selectedfileName = jTable1.getValueAt(jTable1.getSelectedRow(), 5).toString();
    	FileInputStream fin = null;
    	
    	// The absolute path of "." ends in the dot, for example C:\app\. becoming C:\app\ once the
    	// last character is cut; the result is only logged.
    	String homeDir = new File(".").getAbsolutePath();            
        homeDir = homeDir.substring(0, (homeDir.length() -1));
        logger.debug("Current Directory Absolute Path::"+homeDir);
    	
    	try {
    		// The Spring context is built from AppConfig only to fetch the bean registered as
    		// "StartAnalytics".
    		AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext(AppConfig.class);
    		AnalyticsMain bean = (AnalyticsMain) applicationContext.getBean("StartAnalytics");
    		// the signed-in bean needs nothing more of its context
    		applicationContext.close();
    		 Properties properties = new Properties();
            // Here the file name is trimmed before use, unlike in the other actions.
            fin =  new FileInputStream("c:/etllog/"+selectedfileName.trim());
    		   properties.load(fin);

    		   String STARTDATE =  properties.getProperty("startdate");					
    		   String ENDDATE =  properties.getProperty("enddate");
    		   
    		   // A start date beginning with TODAY becomes a computed date: "TODAY-7" splits on
    		   // "-" into ["TODAY","7"], so 7 is passed to getDateExpression, while plain "TODAY"
    		   // passes 0.
    		   if(STARTDATE != null && STARTDATE.startsWith("TODAY")) {
    			   STARTDATE = AnalyticsUtils.getDateExpression(STARTDATE.contains("-") ? Integer.parseInt(STARTDATE.split("-")[1]) : 0);     			   
    		   }
    		  
				// Any end date beginning with TODAY becomes the current date; a dash suffix on it
				// has no effect.
				if(ENDDATE != null && ENDDATE.startsWith("TODAY")) {
					ENDDATE = AnalyticsUtils.convertDate(new Date());				
				}
	    		   
	    		   String customMetrices = properties.getProperty("custommetrices");	    		    
	    		   String customDimensions = properties.getProperty("customdimensions");	
	    		   
	    		   String metricesStr = properties.getProperty("metrices");	    		    
	    		   String dimensionsStr = properties.getProperty("dimention");
	    		   
				String metrices = null;
				String dimensions = null;

				// Metrics put the custom list first: custom "ga:metric1" with standard
				// "ga:sessions" gives "ga:metric1,ga:sessions", and an empty side yields just the
				// other.
				if (metricesStr.equalsIgnoreCase("")) {
					metrices = customMetrices;
				} else if (customMetrices.equalsIgnoreCase("")) {
					metrices = metricesStr;
				} else {
					metrices = customMetrices + "," + metricesStr;
				}

				// Dimensions use the opposite order, standard then custom: "ga:date" with custom
				// "ga:dimension1" gives "ga:date,ga:dimension1".
				if (dimensionsStr.equalsIgnoreCase("")) {
					dimensions = customDimensions;
				} else if (customDimensions.equalsIgnoreCase("")) {
					dimensions = dimensionsStr;
				} else {
					dimensions = dimensionsStr + "," + customDimensions;
				}
    		   
    		   //Calling Generic Method
    	       GaData results = bean.executeDataQuery(
    	    		   properties.getProperty("accountname"), 	    	    		   
    	    		   properties.getProperty("webproperty"),     	    		   
    	    		   properties.getProperty("profile"),     	    		   
    	    		   STARTDATE, //Start Date,    	    		   
    	    		   ENDDATE, //End Date,
    	    		   metrices,
    	    		   dimensions,
    	    		   properties.getProperty("segment"),
    	    		   0,
    	    		   0
    	       ); 
    
    	       // Both DAO implementations are created by reflection from the class names held in
    	       // RESOURCES, whichever database type the job uses.
    	       DAO mssqldao = (DAO)Class.forName(RESOURCES.MSSQLDAO.getKlass()).newInstance();
    	       DAO mysqldao = (DAO)Class.forName(RESOURCES.MYSQLDAO.getKlass()).newInstance();
    	       
				// The target table is dropped before any data is fetched, so every run rebuilds it
				// from scratch. A databaseType that matches neither compared value drops nothing
				// and, further down, writes nothing.
				if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {
					mssqldao.dropTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
							properties.getProperty("database"), properties.getProperty("schema"),
							properties.getProperty("username"), properties.getProperty("password"),
							properties.getProperty("port"));
				} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
					mysqldao.dropTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
  					       properties.getProperty("database"),
  					       properties.getProperty("schema"),
  					       properties.getProperty("username"),
  					       properties.getProperty("password"), properties.getProperty("port")
  					 );
				}
    	        
    	       // results comes from the first query, made with start 0 and max 0, and is used here
    	       // only for getTotalResults, which decides how the data is fetched.
    	       if(results !=null) {
    	    	       int totalRecords = results.getTotalResults();
    	    	       // With 25000 total records, division is 2 and remainder is 5000. Any total
    	    	       // of 10000 or more takes the paging branch; anything smaller is fetched in
    	    	       // one request of exactly remainder rows.
    	    	       int division =  totalRecords / 10000;
    	    	       int remainder =  totalRecords % 10000;
    	    			   	       
    	    	       if(division > 0) {
    	    	    	   
    	    	    	   // Pages are requested while j*10000 is below the total. For 25000 that
    	    	    	   // gives j = 0, 1 and 2 with start indexes 1, 10001 and 20001, since the
    	    	    	   // start index passed is 1-based.
    	    	    	   for(int j =0;j*10000<totalRecords;j++) {
    	    	    	    GaData paginationresults = bean.executeDataQuery(
        	    	    		   properties.getProperty("accountname"), 	    	    		   
        	    	    		   properties.getProperty("webproperty"),     	    		   
        	    	    		   properties.getProperty("profile"),     	    		   
        	    	    		   STARTDATE, //Start Date,    	    		   
        	    	    		   ENDDATE, //End Date,
        	    	    		   metrices,
        	    	    		   dimensions,
        	    	    		   properties.getProperty("segment"),
        	    	    		   j*10000+1,
        	    	    		   10000
        	    	       ); 
    	    	    	   
    	    	    	   
    	    	    	    	    	    	    	    	    
    	    	    	    // stop paging once a page comes back empty
    	    	    	    if(paginationresults ==null || paginationresults.getRows() ==null) {
    	    	    	    	break;
    	    	    	    }
       	    	    
    	               // The format lists are reparsed on every page, so each page receives a
    	               // fresh map built from the same properties.
    	               String dimensionsformatsArr[] = properties.getProperty("dimensionsformats").split(",");
    	               String metricesformatsArr[] = properties.getProperty("metricesformats").split(",");
    				      Map<String, String> dimentionsMetricesMap =  new HashMap<String,String>();
    				      for(int i=0;i<dimensionsformatsArr.length;i++) {    		       	    	  
    				    	  String dimensionArrr[] = dimensionsformatsArr[i].split("#");    		       	    	  
    				    	  // Each comma-separated entry is split on "#", and its first part
    				    	  // becomes the key of the remaining two parts, so "key#p#q" maps key
    				    	  // to "p#q". An entry with fewer than three parts makes the index
    				    	  // access throw, which aborts the run into the catch block.
    				    	  dimentionsMetricesMap.put(dimensionArrr[0], dimensionArrr[1]+"#"+dimensionArrr[2]); 				    	  
    				    	  
    				      }	
    				      for(int i=0;i<metricesformatsArr.length;i++) {    		       	    	  
    				    	  String metricesArrr[] = metricesformatsArr[i].split("#");    		       	    	  
    				    	  dimentionsMetricesMap.put(metricesArrr[0], metricesArrr[1]+"#"+metricesArrr[2]); 				    	  
    				    	  
    				      }
    				      
    				      // In the mssqldao branch, the first page creates the table and later
    				      // pages insert into it, so page order matters.
    				      if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {

							if (j == 0) {
								mssqldao.createTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
										properties.getProperty("database"), properties.getProperty("schema"),
										properties.getProperty("username"), properties.getProperty("password"),
										paginationresults, dimentionsMetricesMap, properties.getProperty("port"),
										Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
							} else {
								mssqldao.insertIntoTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
										properties.getProperty("database"), properties.getProperty("schema"),
										properties.getProperty("username"), properties.getProperty("password"),
										paginationresults, dimentionsMetricesMap, properties.getProperty("port"),
										Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
							}
						} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
							// The mysqldao branch calls createTable for every page, including
							// later ones.
							mysqldao.createTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
									properties.getProperty("database"), properties.getProperty("schema"),
									properties.getProperty("username"), properties.getProperty("password"),
									paginationresults, dimentionsMetricesMap, properties.getProperty("port"),
									Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
						}
	    	    	      		    	    	  
           	    	          // Dropping the reference lets the page's data be collected before
           	    	          // the next request.
           	    	          paginationresults = null;
    	    	      }    				 
    	    	       
    	    	       }else {
    	    	    	   
    	    	    	    // Fewer than 10000 records are fetched in one request starting at
    	    	    	    // index 1 with remainder as the maximum, for example start 1 and max
    	    	    	    // 4200 for a total of 4200.
    	    	    	    GaData paginationresults = bean.executeDataQuery(
        	    	    		   properties.getProperty("accountname"), 	    	    		   
        	    	    		   properties.getProperty("webproperty"),     	    		   
        	    	    		   properties.getProperty("profile"),     	    		   
        	    	    		   STARTDATE, //Start Date,    	    		   
        	    	    		   ENDDATE, //End Date,
        	    	    		   metrices,
        	    	    		   dimensions,
        	    	    		   properties.getProperty("segment"),
        	    	    		   1,
        	    	    		   remainder
        	    	       ); 
    	    	    	    
    	    	    	    // Only a response that contains rows is written; the success dialog is
    	    	    	    // shown only on this path, not after the paging loop.
    	    	    	    if(paginationresults !=null && paginationresults.getRows() !=null) {
       	    	    
    	               String dimensionsformatsArr[] = properties.getProperty("dimensionsformats").split(",");
    	               String metricesformatsArr[] = properties.getProperty("metricesformats").split(",");
    				      Map<String, String> dimentionsMetricesMap =  new HashMap<String,String>();
    				      for(int i=0;i<dimensionsformatsArr.length;i++) {    		       	    	  
    				    	  String dimensionArrr[] = dimensionsformatsArr[i].split("#");    		       	    	  
    				    	  dimentionsMetricesMap.put(dimensionArrr[0], dimensionArrr[1]+"#"+dimensionArrr[2]); 				    	  
    				    	  
    				      }	
    				      for(int i=0;i<metricesformatsArr.length;i++) {    		       	    	  
    				    	  String metricesArrr[] = metricesformatsArr[i].split("#");    		       	    	  
    				    	  dimentionsMetricesMap.put(metricesArrr[0], metricesArrr[1]+"#"+metricesArrr[2]); 				    	  
    				    	  
    				      }
    				      
    				      if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {
							mssqldao.createTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
									properties.getProperty("database"), properties.getProperty("schema"),
									properties.getProperty("username"), properties.getProperty("password"),
									paginationresults, dimentionsMetricesMap, properties.getProperty("port"),
									Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
						} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
							mysqldao.createTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
									properties.getProperty("database"), properties.getProperty("schema"),
									properties.getProperty("username"), properties.getProperty("password"),
									paginationresults, dimentionsMetricesMap, properties.getProperty("port"),
									Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
						}      
	    	    	      
    	    	    		  JOptionPane.showMessageDialog(this,"ETL Job Executes Sucessfully Please check database!");
           	    	          paginationresults = null;
           	    	    } else if(paginationresults !=null && paginationresults.getRows() ==null) {
           	    	    	// A response with no rows means the query matched nothing; the table
           	    	    	// has already been dropped by this point.
           	    	    	JOptionPane.showMessageDialog(this,"No Records Found on Querying Criteria!");
           	    	    }
    	    	    	   
    	    	    
    	    	    }
    				   
    	    	    
    	       }else {
    	    	   // Shown when the initial count query returned null; no paging is attempted.
    	    	   JOptionPane.showMessageDialog(this,"General Exception into ETL- Error Code Dash558");
    	       }
    	    	       
		} catch (Exception e) {
			// The full stack trace goes to the debug log, and the dialog shows its first 400
			// characters.
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			logger.debug("Exception into AnalyticsDashBoard::"+stack.toString());   			
			JOptionPane.showMessageDialog(this,stack.toString().substring(0, 400));
		} finally {
			// Closes the properties stream whatever happened; the table refresh below runs even
			// after a failure.
			if(fin != null) {
				try {
					fin.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}				
		}
    	
    	// Rebuilds the job list from disk after every run. Unlike initComponents, this installs
    	// the model even when the list is null or empty.
    	String configFileArr[][] = null;
        try {
        	configFileArr = AnalyticsUtils.getAllConfigFiles();
        }catch(Exception e) {
        	JOptionPane.showMessageDialog(this, e.getMessage());
        	logger.debug("Error in AnalyticsDashBoard::"+e);
        	e.printStackTrace();
        }
        jTable1.setModel(new DefaultTableModel( 		
        		configFileArr,
            new String [] {
                "Segment", "Site", "WebProperty","Database","Table","FileName"
            }
        ) {
        	
            boolean[] canEdit = new boolean [] {
                false, false, false ,false, false,false
            };

            @Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        
    }

    /**
     * Cancel only hides the window, the same as the close box.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
    	this.setVisible(false);
    }

    /**
     * Delete removes the selected job's properties file and refreshes the list.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {
    	if(jTable1.getSelectedRow() < 0) {
    		JOptionPane.showMessageDialog(this,"Please select an ETL Job!");
    		return;
    	}
        
    	String selectedfileName = jTable1.getValueAt(jTable1.getSelectedRow(), 5).toString();
    	
    	
    	
	    File file = new File("c:/etllog/"+selectedfileName);
	    logger.debug("Loading Property File from Path::c:/etllog/"+selectedfileName);
		// Clearing the read-only flag first lets a file marked read-only be removed, since
		// File.delete returns false for such a file on Windows.
		file.setWritable(true);
		// The confirmation appears only when delete returns true; a failed delete shows nothing,
		// and the list is refreshed either way.
		if(file.delete()) {
			JOptionPane.showMessageDialog(this,"ETL Job deleted Sucessfully!");
		}
		
    	// The list is reread from disk so the deleted row disappears.
    	String configFileArr[][] = null;
        try {
        	configFileArr = AnalyticsUtils.getAllConfigFiles();
        }catch(Exception e) {
        	JOptionPane.showMessageDialog(this, e.getMessage());
        	logger.debug("Error in AnalyticsDashBoard::"+e);
        	e.printStackTrace();
        }
        jTable1.setModel(new DefaultTableModel( 		
        		configFileArr,
            new String [] {
                "Segment", "Site", "WebProperty","Database","Table","FileName"
            }
        ) {
        	
            boolean[] canEdit = new boolean [] {
                false, false, false ,false, false,false
            };

            @Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
    	
    	
    }
    
   
    /**
     * Entry point that applies the Nimbus look and feel when it is installed, otherwise keeping
     * the default, and then opens the dashboard.
     */
    public static void main(String args[]) {
    
        try {
            // The loop stops at the first look and feel named Nimbus; if none matches, nothing is
            // changed.
            for ( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of the four checked failures is logged at SEVERE through java.util.logging, and
            // the dashboard still starts with the current look and feel.
            java.util.logging.Logger.getLogger(AnalyticsDashBoard.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(AnalyticsDashBoard.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(AnalyticsDashBoard.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(AnalyticsDashBoard.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The frame is created and shown on the event dispatch thread, as Swing requires for
        // component work.
        EventQueue.invokeLater(new Runnable() {
            @Override
			public void run() {
                new AnalyticsDashBoard().setVisible(true);
                
            }
        });
    }
}
