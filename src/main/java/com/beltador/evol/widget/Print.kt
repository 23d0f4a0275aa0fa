package com.beltador.evol.widget

import com.beltador.evol.widget.utils.logD

/** A debug line, logged as the widget code logs. */
fun print(message: Any?) = message.toString().logD()
