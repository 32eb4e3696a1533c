/* stand-in OM verification script: does nothing */
