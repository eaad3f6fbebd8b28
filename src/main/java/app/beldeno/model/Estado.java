/*
 * ORMLite entity for the "estado" table, holding a generated id and a name. It has no setters, and
 * Municipio points to it through its estado_id column.
 */
package app.beldeno.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "estado")
public class Estado implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String nome;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
