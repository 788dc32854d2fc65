// Sample menu library: builds the menu in a plain list.
function awmBuildMenu() { document.write("<ul><li>Home</li></ul>"); }
