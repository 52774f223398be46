/*
 * Empty interface with no methods; ProfileDaoImpl implements it and holds the statements.
 */
package app.data.dao;

public interface ProfileDao {
}
