// Stand-in for the caller's host type.
package host

interface Host
