// Sample compiled menu, standing in for what the menu builder (another program) writes.
var awmLibraryBuild=1;
var awmLibraryPath='/awmlib/';
var awmImagesPath='/awmimages/';
document.write("<script src='" + awmLibraryPath.substring(1) + "awmlib.js'></scr" + "ipt>");
