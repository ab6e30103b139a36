package com.sap.engine.deploy.rmic;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

  // If the application frame is closed then exit the application.
  class ExitOnCloseAdapter extends WindowAdapter
  {

    // The owning RMIC instance.
    private final RMIC rmic;




    /**
      * Creates the exit application on close listener.
      *
      * @param rmic - the owning RMIC instance.
      */
    ExitOnCloseAdapter(RMIC rmic)
    {
      this.rmic = rmic;
    }



    /**
      * Exits the application on close.
      *
      * @param e - the window event.
      */
    public void windowClosing(WindowEvent e)
    {
      System.exit(0);
    }

  }
