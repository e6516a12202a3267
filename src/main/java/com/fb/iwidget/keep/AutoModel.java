/*
 * Base Sprinkles model that gives subclasses a long primary key in column id, marked
 * auto-increment, holding -1 until another value is set.
 */
package com.fb.iwidget.keep;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;

/**
 * Model class with auto increment
 * features
 */

public class AutoModel extends Model {

	@Key
	@AutoIncrement
	@Column("id")
	public long id = -1;
	
}
