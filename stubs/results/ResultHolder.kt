// Stand-in for a caller's result holder type.
package results

interface ResultHolder
